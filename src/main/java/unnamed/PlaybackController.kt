/*
 * Runs an automatic mix loop as a state machine over PlayerState. start() records the opener and
 * launches tickLoop, which calls tick under a mutex and then sleeps for an interval based on how
 * far the heard deck is from its exit point. In LoadingState, runPlayback picks the next track,
 * either preloaded or ranked through buildPlan and nextBatch, and enqueues it, which moves to
 * PendingSeekState. advanceCrossfade then schedules gain commands on the engine timeline, or
 * starts the fade directly, and moves to PlayingState. Once the engine reports no active
 * transition, tick unloads the outgoing deck and returns to LoadingState. A generation counter,
 * bumped by stop(), lets suspended steps detect a restart and return.
 */
package unnamed

import com.garmetix.engine.NativeAudioEngine
import kotlin.collections.ArrayDeque
import kotlin.coroutines.coroutineContext
import kotlin.random.Random
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import unnamed.AppUtils as TransitionStyles
import unnamed.CurveFadeStep as GainRampCommand
import unnamed.HoldStep as PlayDeckCommand
import unnamed.SilenceStep as StopDeckCommand
import unnamed.TrackSource as ItemRepositoryLoader

/** Drives track-to-track playback: picks the next track, schedules transitions on the decks and keeps the play history. */
class PlaybackController(
    private val engine: PlaybackEngine,
    private val queue: AudioSlotPlayer,
    private val planner: TransitionPlanner,
    private val timing: TimingModel,
    private val config: PlaybackConfig,
    private val dispatcher: CoroutineDispatcher,
) {
    /**
     * scaleDuration maps a sample position to engine frames through seconds. For example, if
     * framesToSeconds gives 1.0 for a 44100 Hz track, a 48000 Hz engine gets 48000.
     */
    companion object {
        /** Converts a position in the track's own samples to engine output frames. */
        fun scaleDuration(
            track: Document,
            len: Long,
            engineRate: Int,
        ): Long {
            // A non-positive or matching sample rate passes len through unchanged, so no
            // conversion is applied.
            if (track.sampleRate <= 0 || track.sampleRate == engineRate) return len
            return (track.framesToSeconds(len) * engineRate).toLong()
        }
    }

    /**
     * playbackJob holds the tick-loop coroutine. source is the loader used by skips, and it is
     * null after stop(), which makes skipToNext and goBack do nothing.
     */
    private var playbackJob: Job? = null
    private var source: ItemRepositoryLoader? = null

    /** Bumped in stop(). Suspension points compare against this to detect mid-flight exit */
    private var generation: Long = 0L

    /**
     * playbackRate is taken from plan.incomingRate whenever a transition commits. It converts deck
     * frames to real time in the wait and fade-length calculations.
     */
    var playbackRate = 1.0f
        private set
    /**
     * tempo is set from plan.incomingGainDb and fed back into each planTransition call.
     */
    public var tempo = 0.0f
        private set

    /**
     * nextRetryTime is a backoff deadline in milliseconds derived from System.nanoTime. 0 means no
     * backoff.
     */
    private var nextRetryTime: Long = 0L

    /**
     * Only when this is true does runPlayback preload a candidate ahead of the switch deadline.
     */
    @Volatile var pendingSwitch: Boolean = false

    @Volatile private var preloadedTrack: Document? = null
    /**
     * lastItemId is the id of the track the preload was made for. A preload is used only while
     * this still matches the current track.
     */
    private var lastItemId: Long? = null

    /**
     * pendingItemId holds the output-timeline frame copied from PendingSeekState when a scheduled
     * transition commits.
     */
    @Volatile var pendingItemId: Long? = null
        private set
    /**
     * These cache computeMixOutPosition keyed by object identity, so the value is recomputed only
     * when a different Document instance arrives.
     */
    private var lastRequestedTrack: Document? = null
    private var cachedDuration: Long = 0L

    private val state = MutableStateFlow<PlayerState>(IdleState)
    val stateView: StateFlow<PlayerState> = state.asStateFlow()
    /**
     * stateHolder exposes the mutable flow itself, so outside writes bypass the transitions made
     * here.
     */
    val stateHolder: MutableStateFlow<PlayerState> get() = state
    val audioOutputs: AudioSlotPlayer get() = queue

    /** True while the deck heard is playing. */
    fun isActivelyPlaying(): Boolean = state.value !is IdleState && engine.nativeEngine.deckIsPlaying(queue.currentSlot)
    val currentTrack: Document?
        get() =
            when (val s = state.value) {
                is LoadingState -> s.current
                is PendingSeekState -> s.current
                is PlayingState -> s.current
                is IdleState -> null
            }

    /**
     * recentIds and recentNames are kept in parallel, capped at 64 by recordPlay. goBack reads the
     * second-to-last id.
     */
    private val recentIds = kotlin.collections.ArrayDeque<Long>()
    private val recentNames = kotlin.collections.ArrayDeque<String>()

    /**
     * playCounts is not trimmed and is cleared only in stop() and start().
     */
    private val playCounts = mutableMapOf<Long, Int>()

    /**
     * The mutex serializes tick, skipToNext and goBack, so only one of them changes decks or state
     * at a time.
     */
    private val mutex = Mutex()

    /**
     * rotationCursor is the offset into the ranked list for nextBatch. It resets to 0 whenever a
     * clip is enqueued.
     */
    private var rotationCursor = 0

    val random: Random = Random.Default

    val scorer = ScoreSource(planner, config.diversity)

    /**
     * nextBatch returns up to four consecutive items, wrapping around the list. With 6 sources and
     * the cursor at 4, it returns items 4, 5, 0 and 1 and leaves the cursor at 2. The modulo also
     * covers a list that shrank since the last call.
     */
    fun nextBatch(sources: List<Document>): List<Document> {
        if (sources.isEmpty()) return emptyList()
        val start = rotationCursor % sources.size
        val count = minOf(4, sources.size)
        rotationCursor = (start + count) % sources.size
        return List(count) { sources[(start + it) % sources.size] }
    }

    /**
     * When running is false, tick is skipped, the loop wakes every second, and skipWithFade stops
     * at PendingSeekState.
     */
    @Volatile var running: Boolean = true

    /**
     * resyncPlayhead commits a ready pending deck first. If a transition is still pending or
     * playing, it resets the queue and falls back to LoadingState for the track now current.
     */
    fun resyncPlayhead() {
        tryCommitPending()
        when (state.value) {
            is PendingSeekState, is PlayingState -> {
                queue.start()
                currentTrack?.let { state.value = LoadingState(it) }
            }
            else -> {}
        }
    }

    fun tryCommitPending(): Boolean {
        val s = state.value as? PendingSeekState ?: return false
        // A commit needs a scheduled frame, a pending deck index of 0 or 1, and that deck actually
        // playing.
        if (s.pendingItemId == null || queue.pendingId !in 0 until 2 || !queue.engine.deckIsPlaying(queue.pendingId)) {
            return false
        }
        pendingItemId = s.pendingItemId
        // promote the pending deck to the playing one
        val pendingSlot = queue.pendingId.takeIf { it in 0 until 2 }
        if (pendingSlot != null) {
            queue.pendingIds = emptyList()
            queue.pendingId = -1
            val previousSlot = queue.currentSlot
            queue.currentSlot = pendingSlot
            // The old deck is released here only if no transition is running. Otherwise, tick's
            // PlayingState branch releases it later.
            if (!queue.engine.isTransitionActive) {
                queue.engine.deckSetPlaying(previousSlot, false)
                queue.engine.deckUnload(previousSlot)
            }
        }
        playbackRate = s.plan.incomingRate
        tempo = s.plan.incomingGainDb
        // shouldRecord is false for goBack, so returning to a track does not add it to the history
        // again.
        if (s.shouldRecord) recordPlay(s.target)
        state.value = PlayingState(s.plan, s.target)
        return true
    }

    fun recordPlay(track: Document) {
        recentIds.addLast(track.id)
        recentNames.addLast(track.title)
        playCounts[track.id] = (playCounts[track.id] ?: 0) + 1
        // History is trimmed from the front. Adding a 65th entry drops the oldest id and, if one
        // is present, the oldest title.
        while (recentIds.size > 64) {
            recentIds.removeFirst()
            if (recentNames.isNotEmpty()) recentNames.removeFirst()
        }
    }

    /** Skip with a brief fade from the current playhead */
    internal suspend fun skipWithFade(
        loader: ItemRepositoryLoader,
        current: Document,
        seedTarget: Document?,
        shouldRecord: Boolean,
    ) {
        // gen is captured before each suspension so that a stop() during loading makes this call
        // return without touching decks or state.
        val gen = generation
        val ranked: List<Document>
        // A seed target, which goBack supplies, bypasses ranking entirely.
        if (seedTarget != null) {
            ranked = listOf(seedTarget)
        } else {
            val sources = loader.loadItems()
            val persist = loader.persistItems()
            if (gen != generation) return
            ranked = buildPlan(current, sources, persist)
        }
        if (gen != generation) return
        for (cand in nextBatch(ranked)) {
            val fetched = loader.fetchTitle(cand.id) ?: continue
            if (gen != generation) return
            val engineRate = engine.outputRate()
            val deckPosition = engine.nativeEngine.deckPositionFrames(queue.currentSlot).toDouble()
            // deck position converted from engine frames to the current track's samples
            val currPos = current.sampleRate * deckPosition
            val base = planner.planTransition(current, cand, playbackRate, tempo)
            val audibleIn = (currPos / engineRate).toLong().coerceIn(current.inPointSamples, current.outPointSamples)
            // lengthSeconds is the remaining audible time of the current track. A non-finite or
            // non-positive rate counts as 1.
            val lengthSeconds =
                current.framesToSeconds(current.outPointSamples - audibleIn)
                    .let { it / ((playbackRate.takeIf { x -> x.isFinite() && x > 0f } ?: 1f).toDouble()) }
            // The fade lasts the smallest of 0.8 s, the remaining time, and half the candidate's
            // playable length, and is never below zero. With 3 s left it is 0.8 s, and with 0.3 s
            // left it is 0.3 s. If nothing remains, the type is Cut.
            val quickPlan =
                base.copy(
                    outPointSamples = audibleIn,
                    inPointSamples = cand.inPointSamples,
                    type = if (lengthSeconds > 0.0) TransitionType.FadeThrough else TransitionType.Cut,
                    lengthSeconds = minOf(0.8, minOf(lengthSeconds, cand.framesToSeconds(cand.outPointSamples - cand.inPointSamples) * 0.5)).coerceAtLeast(0.0),
                    reasons = base.reasons + "user skip: brief fade from the current playhead",
                    handoffAt = 0.5f,
                )
            if (queue.enqueueClip(quickPlan, fetched, engineRate, cand.sampleRate)) {
                // If a restart happened during the enqueue, the queue is reset and nothing is
                // committed.
                if (gen != generation) {
                    queue.start()
                    return
                }
                rotationCursor = 0
                // When paused, the skip stays in PendingSeekState so advanceCrossfade can finish
                // it once running resumes.
                if (!running) {
                    state.value = PendingSeekState(current, quickPlan, cand, shouldRecord)
                    return
                }
                queue.setFadeTarget(quickPlan, engineRate)
                playbackRate = quickPlan.incomingRate
                tempo = quickPlan.incomingGainDb
                if (shouldRecord) recordPlay(cand)
                state.value = PlayingState(quickPlan, cand)
                return
            }
        }
    }

    /** Commits or reschedules a pending transition, or starts the crossfade once the outgoing deck reaches its exit point. */
    private fun advanceCrossfade(s: PendingSeekState) {
        val engineRate = engine.outputRate()
        // committed is the plan's exit point in engine frames. The outgoing deck must reach it
        // before the crossfade starts.
        val committed = scaleDuration(s.current, s.plan.outPointSamples, engineRate)
        // scheduled transition not started yet
        if (s.pendingItemId != null) {
            if (tryCommitPending()) return
            val out = engine.nativeEngine.timeline?.outputFrame
            // A scheduled transition gets half a second past its frame to start before the
            // schedule is discarded. At 48000 Hz with a target of 1,000,000, the wait lasts until
            // output frame 1,024,000.
            if (out == null || out < s.pendingItemId + engineRate / 2) return
            queue.clearPending()
        }
        // schedule the transition on the output timeline
        if (s.pendingItemId == null && !engine.nativeEngine.hasFinishedDeck(queue.currentSlot)) {
            val sPlayingSlot = queue.currentSlot
            val rate = playbackRate

            // This predicts the output frame at which the deck reaches committed: remaining deck
            // frames divided by the rate and by the timeline's speed factor, added to the current
            // output frame. At rate 1 and a factor of 1, a deck at 384000 with committed at 480000
            // gives 96000 frames ahead. The result is null when there is no timeline or the rate
            // is not positive.
            val deckPositionFrames = engine.nativeEngine.timeline?.let { tl ->
                if (rate <= 0f) return@let null
                val elapsedOutputFrames = tl.outputFrame

                val rateD = rate.toDouble()
                val fadeScale = tl.speed / 1e6 + 1.0

                val deckStartFrame = tl.extrapolateDeckPosition(rateD, sPlayingSlot, elapsedOutputFrames)

                val remainingAudioFrames = committed - deckStartFrame
                val remainingAudioRealTime = remainingAudioFrames / rateD / fadeScale

                tl.outputFrame + remainingAudioRealTime.toLong()
            }

            val deadline = engine.nativeEngine.timeline?.outputFrame

            // Scheduling happens only when the target is more than 0.1 s ahead, which is 4800
            // frames at 48000 Hz. Otherwise, the direct-start check below handles it.
            if (deckPositionFrames != null && deadline != null && (deckPositionFrames - deadline).toDouble() > 0.1 * engineRate) {
                val currentPos = engineRate
                val currentDecoded = scaleDuration(s.current, s.current.outPointSamples, currentPos)

                // The fade is shortened to the time between the exit point and the track's out
                // point. With the out point at 528000, committed at 480000, 48000 Hz and rate 1,
                // that is 1.0 s.
                val engineDelta = (currentDecoded - committed).coerceAtLeast(0L)
                val remainingSecs = engineDelta.toDouble() / currentPos.toDouble() / playbackRate

                val newPlan = s.plan.withLengthSeconds(remainingSecs)
                val target = deckPositionFrames

                queue.clearPending()
                val outgoingSlot = queue.currentSlot
                val newSlot = 1 - outgoingSlot
                val half = newSlot == 1
                // The ramp runs from 1-incomingGain to incomingGain, so its direction depends on
                // which deck index receives the new track.
                val incomingGain = if (half) 1f else 0f
                queue.engine.setBassSwapEnabled(TransitionStyles.usesBassSwap(newPlan.type))

                // A Cut or zero-length plan jumps the gain, plays the new deck and silences the
                // old one in a single step. Any other plan uses one ramp of at least one frame.
                val instructions =
                    if (newPlan.type == TransitionType.Cut || newPlan.lengthSeconds <= 0.0) {
                        listOf(
                            GainRampCommand(1f - incomingGain, incomingGain),
                            PlayDeckCommand(newSlot),
                            StopDeckCommand(outgoingSlot),
                        )
                    } else {
                        val lengthFrames = (newPlan.lengthSeconds * currentPos.toDouble()).toLong().coerceAtLeast(1L)
                        listOf(
                            GainRampCommand(
                                lengthFrames,
                                1f - incomingGain,
                                incomingGain,
                                0.5f,
                                newPlan.handoffAt,
                                TransitionStyles.isCurvedFade(newPlan.type),
                                true,
                            ),
                        )
                    }
                // Every command is scheduled at the same predicted output frame. A positive id
                // means the engine accepted it.
                queue.pendingIds = instructions.map { queue.engine.schedule(target, it) }

                // The schedule is kept only if every command was accepted. A partial schedule is
                // cleared.
                if (queue.pendingIds.all { it > 0L }) {
                    queue.pendingId = newSlot
                    state.value = s.copy(plan = newPlan, pendingItemId = target)
                    return
                }
                // scheduling failed
                queue.clearPending()
            }
        }
        // Fallback direct start: once the deck has finished or passed committed, the fade starts
        // now with the remaining length. With the out point at 528000, the deck at 504000, 48000
        // Hz and rate 1, that is 0.5 s. A finished deck gets a length of 0.
        if (engine.nativeEngine.hasFinishedDeck(queue.currentSlot) || engine.nativeEngine.deckPositionFrames(queue.currentSlot) >= committed) {
            val playing = s.plan.withLengthSeconds(if (engine.nativeEngine.hasFinishedDeck(queue.currentSlot)) {
                0.0
            } else {
                val deckDurationSamples = scaleDuration(s.current, s.current.outPointSamples, engineRate)
                val remainingFrames = (deckDurationSamples - engine.nativeEngine.deckPositionFrames(queue.currentSlot)).coerceAtLeast(0L)
                remainingFrames.toDouble() / engineRate.toDouble() / playbackRate
            })
            queue.setFadeTarget(playing, engineRate)
            playbackRate = playing.incomingRate
            tempo = playing.incomingGainDb
            if (s.shouldRecord) recordPlay(s.target)
            state.value = PlayingState(playing, s.target)
        }
    }

    private suspend fun runPlayback(loader: ItemRepositoryLoader, loading: LoadingState) {
        val cur = loading.current
        val engineRate = engine.outputRate()
        if (lastRequestedTrack !== cur) {
            cachedDuration = planner.computeMixOutPosition(cur)
            lastRequestedTrack = cur
        }
        val committed = scaleDuration(cur, cachedDuration, engineRate)
        // lead is five seconds of deck frames at the current rate, which is 240000 at 48000 Hz and
        // rate 1.
        val lead = (5.0 * engineRate * playbackRate).toLong()

        // preload the first fetchable candidate once per track
        if (pendingSwitch && lastItemId != cur.id && System.nanoTime() / 1_000_000L >= nextRetryTime) {
            val gen = generation
            val sources = loader.loadItems()
            val persist = loader.persistItems()
            val ranked = buildPlan(cur, sources, persist)
            if (gen != generation) return
            // fetchTitle is tried in ranked order until one candidate resolves. If none does, the
            // preload is null.
            preloadedTrack = ranked.firstOrNull { loader.fetchTitle(it.id) != null }
            lastItemId = cur.id
        }

        // time to switch
        val deadlineReached = engine.nativeEngine.hasFinishedDeck(queue.currentSlot) || engine.nativeEngine.deckPositionFrames(queue.currentSlot) >= committed - lead
        if (!deadlineReached) return

        if (System.nanoTime() / 1_000_000L < nextRetryTime) return

        val preloadHit = preloadedTrack?.takeIf { lastItemId == cur.id }
        if (preloadHit != null) {
            val cand = loader.fetchTitle(preloadHit.id)
            if (cand != null) {
                val calculated = planner.planTransition(cur, preloadHit, playbackRate, tempo)
                // A successful enqueue moves to PendingSeekState without a scheduled frame, so
                // advanceCrossfade schedules it on the next tick.
                if (queue.enqueueClip(calculated, cand, engineRate, preloadHit.sampleRate)) {
                    nextRetryTime = 0L
                    rotationCursor = 0
                    state.value = PendingSeekState(cur, calculated, preloadHit)
                    return
                }
            }
        }

        val gen = generation
        val sources = loader.loadItems()
        val persistItems = loader.persistItems()
        // cold path aborted
        if (gen != generation) return
        val ranked = buildPlan(cur, sources, persistItems)
        if (gen != generation) return
        // Only one batch of up to four candidates is tried per tick. Because the cursor has
        // advanced, the next attempt tries the following four.
        for (cand in nextBatch(ranked)) {
            val fetched = loader.fetchTitle(cand.id) ?: continue
            if (gen != generation) return
            val calculated = planner.planTransition(cur, cand, playbackRate, tempo)
            if (queue.enqueueClip(calculated, fetched, engineRate, cand.sampleRate)) {
                if (gen != generation) { queue.start(); return }
                nextRetryTime = 0L
                rotationCursor = 0
                state.value = PendingSeekState(cur, calculated, cand)
                return
            }
        }

        // no candidate
        val nowMs = System.nanoTime() / 1_000_000L
        // When no candidate could be enqueued, the next attempt waits five seconds. tickLoop
        // sleeps until then.
        nextRetryTime = nowMs + 5_000L
    }

    /**
     * History and inputs are copied before moving to the dispatcher, so CandidatePicker works on
     * fixed data while the controller's collections may change.
     */
    private suspend fun buildPlan(current: Document, sources: List<Document>, persist: Map<Long, Float>): List<Document> {
        val baseSources = sources.toList()
        val persistSnapshot = persist.toMap()
        val historyIds = recentIds.toList()
        val historyNames = recentNames.toList()
        val playCountsSnapshot = playCounts.toMap()
        val rng = config.diversity
        return withContext(dispatcher) {
            CandidatePicker(baseSources, current, playCountsSnapshot, historyNames, historyIds, this@PlaybackController, persistSnapshot, rng).pickBestFromScored(this)
        }
    }

    fun stop() {
        // The generation bump comes first so any suspended step still running sees the mismatch
        // once it resumes.
        generation++
        preloadedTrack = null
        lastItemId = null
        playbackJob?.cancel()
        playbackJob = null
        source = null
        queue.start()
        recentIds.clear()
        recentNames.clear()
        playCounts.clear()
        state.value = IdleState
    }

    /**
     * The loop ends when the state becomes Idle or the coroutine is cancelled. Each pass sleeps
     * for a computed interval.
     */
    private suspend fun tickLoop(loader: ItemRepositoryLoader) {
        while (true) {
            coroutineContext.ensureActive()
            if (state.value is IdleState) return
            if (running) tick(loader)
            val wakeMs =
                if (!running) {
                    1000L
                } else {
                    run wake@{
                        // With no valid output rate, or a finished deck, it polls quickly at 50
                        // ms.
                        val engineRate = engine.outputRate().takeIf { it > 0 } ?: return@wake 50L
                        val slot = queue.currentSlot
                        if (engine.nativeEngine.hasFinishedDeck(slot)) return@wake 50L
                        val tickState = state.value
                        val commitDecoded =
                            when (tickState) {
                                is LoadingState -> {
                                    // deferred retry
                                    val nowMs = System.nanoTime() / 1_000_000L
                                    val retryAt = nextRetryTime
                                    if (nowMs < retryAt) {
                                        // During backoff, the loop sleeps until the retry time,
                                        // clamped to between 50 and 1000 ms.
                                        return@wake (retryAt - nowMs).coerceIn(50L, 1000L)
                                    }
                                    val cur = tickState.current
                                    if (lastRequestedTrack !== cur) {
                                        cachedDuration = planner.computeMixOutPosition(cur)
                                        lastRequestedTrack = cur
                                    }
                                    // The wake target matches runPlayback's deadline: the exit
                                    // point minus five seconds at the current rate.
                                    scaleDuration(cur, cachedDuration, engineRate) - (playbackRate * (5.0 * engineRate)).toLong()
                                }
                                is PendingSeekState -> {
                                    // waiting for the scheduled transition
                                    val pending = tickState.pendingItemId
                                    val out = engine.nativeEngine.timeline?.outputFrame
                                    if (pending != null && out != null) {
                                        val waitingDeadlineMs = (pending - out) * 1000.0 / engineRate
                                        // With a scheduled frame, the loop sleeps 80% of the time
                                        // left to it, clamped to between 50 and 1000 ms, or 50 ms
                                        // once that frame has passed.
                                        return@wake if (waitingDeadlineMs <= 0.0) 50L else (waitingDeadlineMs * 0.8).toLong().coerceIn(50L, 1000L)
                                    }
                                    scaleDuration(tickState.current, tickState.plan.outPointSamples, engineRate)
                                }
                                is PlayingState -> return@wake 100L
                                is IdleState -> return@wake 1000L
                            }
                        val remainingFrames = commitDecoded - engine.nativeEngine.deckPositionFrames(slot)
                        if (remainingFrames > 0L) {
                            // Remaining frames are converted to milliseconds using a rate of at
                            // least 1. For 96000 frames at 48000 Hz this is 2000 ms, which becomes
                            // 1600 ms and is clamped to 1000 ms. Under 50 ms, it sleeps exactly
                            // that long, but at least 2 ms.
                            val framesMs = remainingFrames * 1000.0 / (maxOf(1f, playbackRate) * engineRate)
                            if (framesMs < 50.0) framesMs.toLong().coerceAtLeast(2L) else (framesMs * 0.8).toLong().coerceIn(50L, 1000L)
                        } else {
                            50L
                        }
                    }
                }
            delay(wakeMs)
        }
    }

    /** Skips to the next track with a brief fade */
    suspend fun skipToNext() {
        // A skip needs an active loader and a current track. resyncPlayhead first commits or drops
        // any pending transition, so the skip fades out of the deck actually heard.
        mutex.withLock {
            val historySource = source
            if (historySource != null) {
                val cur = currentTrack
                if (cur != null) {
                    resyncPlayhead()
                    skipWithFade(historySource, cur, null, shouldRecord = true)
                }
            }
        }
    }

    /** Returns to the previous track with a fade */
    suspend fun goBack() {
            val nameStack = recentNames
            val idStack = recentIds
            mutex.withLock {
                val historySource = source
                if (historySource != null && idStack.size >= 2) {
                    val cur = currentTrack
                    if (cur != null) {
                        // The last history entry is the current track, so the entry before it is
                        // the one to return to.
                        val targetId = idStack[idStack.size - 2]
                        val gen = generation
                        val target = historySource.loadItems().firstOrNull { it.id == targetId }
                        if (target != null && gen == generation) {
                            resyncPlayhead()
                            skipWithFade(historySource, cur, target, shouldRecord = false)
                            // History is popped only if the state now shows the target playing or
                            // pending. A skip that failed leaves the history intact.
                            if (state.value.let { it is PlayingState && it.current.id == targetId || it is PendingSeekState && it.target.id == targetId }) {
                                idStack.removeLast()
                                if (nameStack.isNotEmpty()) nameStack.removeLast()
                            }
                        }
                    }
                }
            }
    }

    fun start(scope: CoroutineScope, loader: ItemRepositoryLoader, opener: Document) {
        // stop() cancels any previous loop and bumps the generation before the new session begins.
        stop()
        recentIds.clear()
        recentNames.clear()
        playCounts.clear()
        playbackRate = 1.0f
        tempo = 0.0f
        source = loader
        nextRetryTime = 0L
        rotationCursor = 0
        // The opener is recorded so that history, and goBack, begin with it.
        recordPlay(opener)
        state.value = LoadingState(opener)
        playbackJob = scope.launch { tickLoop(loader) }
    }

    /** One decide step, serialized. */
    private suspend fun tick(loader: ItemRepositoryLoader) {
        mutex.withLock {
            // running is checked again under the lock, since it may change while waiting.
            if (!running) return@withLock
            val currentState = state.value
            when (currentState) {
                is LoadingState -> {
                    runPlayback(loader, currentState)
                }
                is PendingSeekState -> {
                    advanceCrossfade(currentState)
                }
                is PlayingState -> {
                    // Once the engine reports no active transition, the other deck is released and
                    // the state returns to LoadingState for the same track, so picking the next
                    // track begins.
                    if (!engine.nativeEngine.isTransitionActive) {
                        // transition finished: release the outgoing deck
                        val outgoingSlot = 1 - queue.currentSlot
                        val deckEngine: NativeAudioEngine = queue.engine
                        deckEngine.deckSetPlaying(outgoingSlot, false)
                        deckEngine.deckUnload(outgoingSlot)
                        deckEngine.cancelTransition()
                        state.value = LoadingState(currentState.current)
                    }
                }
                is IdleState -> { /* waiting */ }
            }
        }
    }
}
