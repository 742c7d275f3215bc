/*
 * Handles each playback transition emitted from a flow in two phases. First, playing and
 * pending-seek states post an ActionRunner with a Song3 built from the current document to the
 * host's main thread, while transitioning and idle states reset playback. Then it picks the
 * relevant document and skips it if its timestamp matches the one held in the shared lastTimestamp
 * ref. Otherwise it fetches a title on the app context's dispatcher, passes one media item to each
 * listener, and launches PersistWork when the title is not blank.
 */
package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EventCollector4(
    val repository: AudioPlayer,
    val lastTimestamp: Ref.ObjectRef<Long?>
) : FlowCollector<Any?> {

    suspend fun handleEvent(transition: Transition) {
        val host = repository.host
        val isPlaying = transition is PlayingState
        if (isPlaying) {
            val current = (transition as PlayingState).current
            val x = Song3(current.id, current.title, current.artist)
            host.runOnMainThread(ActionRunner(host, x, 5.toByte()))
        } else if (transition is Transitioning) {
            host.resetPlayback()
        } else if (transition == IdleState) {
            host.resetPlayback()
        } else if (transition is PendingSeekState) {
            val current = (transition as PendingSeekState).current
            val x = Song3(current.id, current.title, current.artist)
            host.runOnMainThread(ActionRunner(host, x, 5.toByte()))
        } else {
            // Any transition outside the four handled kinds fails here, before any deduplication.
            throw NoWhenBranchMatchedException()
        }

        val song: Document? = when {
            isPlaying -> (transition as PlayingState).current
            // For Transitioning the incoming document is used, not the one being left.
            transition is Transitioning -> (transition as Transitioning).incoming
            transition is PendingSeekState -> (transition as PendingSeekState).current
            transition == IdleState -> null
            else -> throw NoWhenBranchMatchedException()
        }

        // IdleState yields null, so an idle transition only resets playback and notifies nobody.
        if (song == null) return
        val timestamp = song.timestamp
        val element = lastTimestamp.element
        // Example: two PlayingState emissions whose document timestamp is 42; the second finds
        // element 42 and returns, so listeners fire once. A null element means nothing has been
        // handled yet.
        if (element != null && timestamp == element) return
        // Stored before the title fetch, so later early returns still count this timestamp as
        // handled.
        lastTimestamp.element = timestamp

        val events = repository.mediaEvents
        val appContext = repository.appContext
        val title = withContext(
            appContext.dispatcher,
            FetchTitleWork(appContext, timestamp, null, 0.toByte())
        ) as String?

        val incrementAndGet = events.counter.incrementAndGet()
        // A single item is built and shared by all listeners.
        val item = MediaEvents.create(song, title, null)
        val iterator = events.listeners.iterator()
        while (true) {
            if (!iterator.hasNext()) {
                // Listeners have already been notified with a possibly null title; only
                // persistence depends on the title being non-blank, and it receives the counter
                // value taken before notification.
                if (title == null || title.isBlank()) return
                events.scope.launch(block = PersistWork(events, song, title, incrementAndGet, null))
                return
            } else {
                val listener = iterator.next() as MediaListener
                listener.onMediaItem(item)
            }
        }
    }

    override suspend fun emit(value: Any?) {
        // Any value that is not a Transition throws a ClassCastException here.
        handleEvent(value as Transition)
    }
}
