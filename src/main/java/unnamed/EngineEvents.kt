package unnamed

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Announces changes of the shared engine's decks made outside the queue player (the radio host,
 * Auto-DJ, stems, Unplugged), so the players that show their state read it again.
 */
class EngineEvents {
    val listeners = CopyOnWriteArrayList<Runnable>()

    fun announce() {
        for (listener in listeners) listener.run()
    }
}
