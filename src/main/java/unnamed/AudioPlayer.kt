package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.TrackSource as ItemRepositoryLoader

/**
 * Owns the auto-DJ lifecycle: starting and stopping a session, skip/interrupt handoff, and the
 * start generation counter that lets a newer start or a stop supersede a pending start.
 */
class AudioPlayer internal constructor(
    val playbackController: PlaybackController,
    val appContext: AppContext,
    val sessionStore: SessionStore,
    val conditionMapper: ConditionMapper,
    val eventLog: EventLog,
    val offlineRadioHost: OfflineRadioHost,
    internal val stemSplitManager: StemSplitManager,
    val unpluggedPlayer: UnpluggedPlayer,
    val radioBreak: RadioBreakCoordinator,
    val appScope: kotlinx.coroutines.CoroutineScope,
) {

    var job: Job? = null
    var scope: CoroutineScope? = null

    var src: ItemRepositoryLoader? = null

    val stateFlow: StateFlow<PlayerState> = playbackController.stateView

    /**
     * Returns the current item's uuid rather than a time offset, and null when idle.
     */
    fun position(): Long? = when (val s = stateFlow.value) {
        is PlayingState -> s.current.id
        is PendingSeekState -> s.current.id
        is LoadingState -> s.current.id
        IdleState -> null
    }

    fun isNotIdle(): Boolean = stateFlow.value !is IdleState

    var pendingStart: Boolean = false

    fun setRunning(running: Boolean) {
        playbackController.running = running
        // When pausing while nothing is actively playing, a pending state drops its prepared output.
        if (!running && !playbackController.isActivelyPlaying()) {
            val s = playbackController.stateHolder.value
            if (s is PendingSeekState && s.pausedPosition != null) {
                playbackController.audioOutputs.start()
                // Clearing pausedPosition means a later pause skips this branch, so the output is
                // released only once.
                playbackController.stateHolder.value = s.copy(isPaused = null, pausedPosition = null)
            }
        }
        // Enqueued on every call, whether or not the pending state was changed above.
        offlineRadioHost.runOnMainThread(SetRunningTask(offlineRadioHost, running))
    }

    fun skipTrack() {
        // Does nothing unless a session is running, since start() sets scope and stop() clears it.
        val s = scope ?: return
        eventLog.record(PlaybackEndReason.Skipped)
        offlineRadioHost.resetPlayback()
        s.launch {
            AutoDjAdvance(this@AudioPlayer, 0).run()
        }
    }

    fun interrupt() {
        val s = scope ?: return
        eventLog.record(PlaybackEndReason.Interrupted)
        offlineRadioHost.resetPlayback()
        s.launch {
            AutoDjAdvance(this@AudioPlayer, 1).run()
        }
    }

    /** Bumped by every [start] and [stop]; a start whose generation no longer matches has been superseded. */
    var startGeneration: Long = 0L

    /**
     * @return true if playback has begun, false if nothing could be loaded for [startCatalogId].
     */
    suspend fun start(startCatalogId: Long): Boolean {
        // Captured before the fetch suspends. If a newer start() or stop() runs meanwhile, the
        // counter moves on and this call gives up when it resumes.
        val gen = ++startGeneration
        pendingStart = true
        try {
            val items = withContext(appContext.dispatcher) {
                FetchTitleWork(appContext, startCatalogId, 1).run() as Document?
            }
            // Throwing here, before any state has changed, keeps a superseded start apart from a
            // false result, which means nothing could be loaded.
            if (gen != startGeneration) throw CancellationException("Auto DJ start superseded")
            if (items == null) return false

            // Other playback modes are stopped before auto DJ takes over.
            if (stemSplitManager.isBusy) {
                stemSplitManager.reset(true)
            }
            if (unpluggedPlayer.isBusy) {
                UnpluggedPlayer.cancelAndStop(unpluggedPlayer)
            }

            // Keeps appScope's elements, including any Job, so work launched here is cancelled
            // with appScope. Only the dispatcher is replaced.
            val coroutineContext = appScope.coroutineContext + Dispatchers.Main.immediate
            val newScope = CoroutineScope(coroutineContext)
            scope = newScope

            val source = ItemRepositoryLoader(appContext, conditionMapper)
            src = source
            onStart?.invoke()
            playbackController.start(newScope, source, items)

            // The previous watcher is cancelled first, so only one PlaybackWatcher runs at a time.
            // Each track the session moves on to is handed on with it.
            job?.cancel()
            job = newScope.launch {
                launch { stateFlow.collect(TrackHandOn(this@AudioPlayer)) }
                PlaybackWatcher(this@AudioPlayer).run()
            }

            // Radio break state is cleared so counts from an earlier session cannot trigger a
            // break early. stop() does the same reset.
            radioBreak.job?.cancel()
            radioBreak.job = null
            radioBreak.breakPending = false
            val tracker = radioBreak.tracker
            tracker.count = 0
            tracker.last = null
            tracker.triggered = false
            radioBreak.job = newScope.launch { RadioBreakWatcher(playbackController, radioBreak, newScope).run() }
            return true
        } finally {
            // Only the latest start clears the flag. A superseded call must not clear the flag its
            // successor set.
            if (gen == startGeneration) pendingStart = false
        }
    }

    fun stop() {
        // A start still suspended in its fetch sees a changed generation and throws when it
        // resumes.
        ++startGeneration
        pendingStart = false
        offlineRadioHost.resetPlayback()
        radioBreak.job?.cancel()
        radioBreak.job = null
        radioBreak.breakPending = false
        val tracker = radioBreak.tracker
        tracker.count = 0
        tracker.last = null
        tracker.triggered = false
        job?.cancel()
        job = null
        scope = null
        src = null
        // playbackController.stop() is called only when the controller is not idle.
        if (isNotIdle()) playbackController.stop()
    }

    @Volatile
    var onStart: (() -> Any?)? = null
}
