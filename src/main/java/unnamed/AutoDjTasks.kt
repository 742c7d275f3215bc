package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** Tells the radio host whether music is running (AudioPlayer.setRunning); run on the main thread. */
class SetRunningTask(private val host: OfflineRadioHost, private val running: Boolean) : () -> Unit {
    override fun invoke() {
        // Breaks that have not begun are dropped by the host while this is false.
        host.playbackClock.playbackAllowed = running
    }
}

/** Kind 0 skips to the next track (AudioPlayer.skipTrack), any other kind goes back to the previous one (interrupt). */
class AutoDjAdvance(private val player: AudioPlayer, private val kind: Int) {
    suspend fun run() {
        if (kind == 0) player.playbackController.skipToNext() else player.playbackController.goBack()
    }
}

/** Ends the Auto-DJ session once its controller falls idle from outside, unless a newer start took over. */
class PlaybackWatcher(private val player: AudioPlayer) {
    suspend fun run() {
        val session = player.scope
        player.stateFlow.first { it is IdleState }
        if (player.scope === session && session != null) player.stop()
    }
}

/**
 * Counts the tracks the Auto-DJ mixes into and, 8 s after each, asks [coordinator] for a radio
 * break while [scope] is still active.
 */
class RadioBreakWatcher(
    private val controller: PlaybackController,
    private val coordinator: RadioBreakCoordinator,
    private val scope: CoroutineScope,
) {
    suspend fun run(): Unit = coroutineScope {
        var lastId: Long? = null
        controller.stateView.collect { state ->
            val id = (state as? PlayingState)?.current?.id ?: return@collect
            if (id == lastId) return@collect
            lastId = id
            coordinator.tracker.count += 1
            // Launched as children, so cancelling this watcher drops the pending attempts.
            launch {
                delay(8000)
                if (scope.isActive) coordinator.attemptBreak()
            }
        }
    }
}
