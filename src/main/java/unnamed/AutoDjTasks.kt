package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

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
 * The Auto-DJ's hand-on (the notify step of the held EventCollector4): each track it plays, from the switch on,
 * goes once, as a media item of its file, to the session store's listeners (the queue player).
 */
class TrackHandOn(private val player: AudioPlayer) : FlowCollector<PlayerState> {
    private var lastId: Long? = null

    override suspend fun emit(value: PlayerState) {
        val song = when (value) {
            is PlayingState -> value.current
            is PendingSeekState -> value.current
            else -> return
        }
        if (song.id == lastId) return
        lastId = song.id
        val app = player.appContext
        // Handed on even when the session stops meanwhile: its deck plays on.
        withContext(NonCancellable) {
            val path = withContext(app.dispatcher) { FetchTitleWork(app, song.id, null, 0).run() as String? }
            val item = SessionStore.create(song, path)
            for (listener in player.sessionStore.listeners) listener.onMediaItem(item)
        }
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
