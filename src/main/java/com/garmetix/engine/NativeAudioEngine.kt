/*
 * Wraps a lazily created native audio engine instance behind Kotlin methods that all work through
 * one shared handle. Calls that set things up (ensureHandle, beginTransition, setCrossfade,
 * deckLoad, deckLoadStream, start, schedule, setRotation) create the native instance on demand.
 * Most other calls read the handle once and do nothing, or return false, 0 or null, while it is 0.
 * close swaps the handle back to 0 before stopping and destroying the instance, so guarded calls
 * after it become no-ops and creating calls start a new instance. deckRates and deckGains keep a
 * Kotlin-side copy of the last values set for decks 0 and 1.
 */
package com.garmetix.engine

import java.util.concurrent.atomic.AtomicLong

import unnamed.AudioSource
import unnamed.CurveFadeStep
import unnamed.FadeStep
import unnamed.HoldStep
import unnamed.PerformanceProfile
import unnamed.Presentation
import unnamed.SilenceStep
import unnamed.StreamInfo
import unnamed.Timeline

/** Owning wrapper around the native audio engine; the native instance lives until [close] is called. */
class NativeAudioEngine : AutoCloseable {

    // Native engine handle, 0 until created. Atomic so lazy creation and close() cannot race.
    val nativeHandle = AtomicLong(0)
    // Last rate set per deck.
    @Volatile var deckRates = floatArrayOf(1f, 1f)
    // Last gain set per deck.
    @Volatile var deckGains = floatArrayOf(1f, 1f)
    /**
     * Each method copies this into a local once, so its zero check and its native call use the
     * same value.
     */
    private val handle: Long get() = nativeHandle.get()

    companion object {
        const val DEFAULT_FLAGS = 0
        init {
            // Runs when the class is initialized, so the library is loaded before any external
            // method here can be called; a load failure surfaces at that point.
            System.loadLibrary("dyla_engine")
        }
    }

    /**
     * Two threads can both see 0 and both create an instance; only the first compareAndSet wins,
     * and the loser destroys its own instance so exactly one stays installed.
     */
    fun ensureHandle() {
        if (nativeHandle.get() == 0L) {
            val created = nativeCreate()
            if (!nativeHandle.compareAndSet(0L, created)) nativeDestroy(created)
        }
    }

    fun beginTransition(
        durationFrames: Long,
        from: Float,
        to: Float,
        bassSwapAt: Float,
        fadeThrough: Boolean,
        handoff: Float
    ) {
        ensureHandle()
        // The startIncoming argument is always passed as true; callers cannot choose it.
        nativeBeginTransition(nativeHandle.get(), durationFrames, from, to, bassSwapAt, fadeThrough, true, handoff)
    }

    /**
     * Without a native instance there is no transition to cancel, so this returns without creating
     * one.
     */
    fun cancelTransition() { val h = handle; if (h != 0L) nativeCancelTransition(h) }

    /** Drops every scheduled point. */
    fun cancelAllScheduled() { val h = handle; if (h != 0L) nativeCancelAllScheduled(h) }

    /** Cancels one scheduled point by the id [schedule] returned. */
    fun cancelScheduled(id: Long) { val h = handle; if (h != 0L) nativeCancelScheduled(h, id) }

    /**
     * Reports false rather than creating an instance when none exists yet.
     */
    val isTransitionActive: Boolean get() {
        val h = handle
        return h != 0L && nativeTransitionActive(h)
    }

    /**
     * Unlike setDuckGain and setMasterGain, which drop the value when no instance exists, this
     * creates the instance so the crossfade position is never lost.
     */
    fun setCrossfade(position: Float) { ensureHandle(); nativeSetCrossfade(nativeHandle.get(), position) }
    /** Sets the native duck gain. */
    fun setDuckGain(gain: Float) { val h = handle; if (h != 0L) nativeSetDuckGain(h, gain) }
    fun deckLoad(path: String, deck: Int, sampleRateHz: Int, channels: Int): Boolean {
        ensureHandle()
        return nativeDeckLoad(nativeHandle.get(), deck, path, sampleRateHz, channels)
    }
    /** Loads [source] as a stream into deck 0; [durationMs] is handed over in microseconds. */
    fun deckLoadStream(
        source: AudioSource, durationMs: Long, sampleRate: Int, channels: Int, startFrame: Long
    ): Boolean {
        // Always targets deck 0, and multiplies durationMs by 1000 for the microsecond hint, so
        // 180000 ms is handed over as 180000000.
        ensureHandle()
        return nativeDeckLoadStream(
            nativeHandle.get(), 0, source.streamHandle, durationMs * 1000L,
            sampleRate, channels, startFrame
        )
    }
    /**
     * Needs no engine handle; a native result of 0 means the open failed and yields null,
     * otherwise the stream handle is wrapped together with this engine.
     */
    fun streamOpen(fd: Int): AudioSource? = nativeStreamOpen(fd).takeIf { it != 0L }?.let { AudioSource(this, it) }
    fun deckUnload(deck: Int) { val h = handle; if (h != 0L) nativeDeckUnload(h, deck) }
    fun deckSetPlaying(deck: Int, playing: Boolean) { val h = handle; if (h != 0L) nativeDeckSetPlaying(h, deck, playing) }
    fun deckIsPlaying(deck: Int): Boolean {
        val h = handle
        return h != 0L && nativeDeckIsPlaying(h, deck)
    }
    fun deckSetRate(rate: Float, deck: Int) {
        // The cached rate is recorded even when no native instance exists; only decks 0 and 1 are
        // cached, while other deck numbers still go to native code.
        if (deck in deckRates.indices) deckRates[deck] = rate
        val h = handle
        if (h != 0L) nativeDeckSetRate(h, deck, rate)
    }
    fun deckSetGain(gain: Float, deck: Int) {
        // Same caching rule as deckSetRate: decks 0 and 1 are recorded before the guarded native
        // call.
        if (deck in deckGains.indices) deckGains[deck] = gain
        val h = handle
        if (h != 0L) nativeDeckSetGain(h, deck, gain)
    }
    fun deckSeek(deck: Int, frame: Long): Boolean {
        val h = handle
        return h != 0L && nativeDeckSeek(h, deck, frame)
    }
    fun hasFinishedDeck(deck: Int): Boolean {
        val h = handle
        return h != 0L && nativeDeckFinished(h, deck)
    }
    /**
     * Both position and duration read as 0 when no native instance exists, so callers cannot tell
     * that apart from an empty deck.
     */
    fun deckPositionFrames(deck: Int): Long { val h = handle; return if (h != 0L) nativeDeckPositionFrames(h, deck) else 0L }
    fun deckDurationFrames(deck: Int): Long { val h = handle; return if (h != 0L) nativeDeckDurationFrames(h, deck) else 0L }
    val timeline: Timeline? get() {
        val h = handle
        if (h == 0L) return null
        // Native code fills seven slots: slots 0, 2 and 6 become Longs, 1 and 5 stay Doubles, and
        // 3 and 4 are truncated into a two-element per-deck array.
        val out = DoubleArray(7)
        nativeTimeline(h, out)
        return Timeline(
            out[0].toLong(), out[1],
            out[2].toLong(),
            longArrayOf(out[3].toLong(), out[4].toLong()),
            out[5], out[6].toLong()
        )
    }
    /** Reads the presentation clocks, or null when they are unavailable. */
    fun presentation(): Presentation? {
        val h = handle
        if (h == 0L) return null
        // Slots 2 and 3 become the first two Int arguments and slots 0 and 1 the last two Longs; a
        // false native return means the clocks were not readable and yields null.
        val out = LongArray(4)
        if (!nativePresentation(h, out)) return null
        return Presentation(
            out[2].toInt(), out[3].toInt(), out[0], out[1]
        )
    }
    fun setStemMode(on: Boolean) {
        val h = handle
        if (h != 0L) nativeSetStemMode(h, on)
    }

    fun setClockTrim(ppm: Double) { val h = handle; if (h != 0L) nativeSetClockTrim(h, ppm) }
    fun setBassSwapEnabled(enabled: Boolean) { val h = handle; if (h != 0L) nativeSetBassSwapEnabled(h, enabled) }
    /** Starts output with the playback profile. Returns the native start result. */
    fun start(): Boolean {
        // The playback profile is always used; its code is the only profile value handed to native
        // start.
        val p = PerformanceProfile.Playback
        ensureHandle()
        return nativeStart(nativeHandle.get(), p.code)
    }

    fun stop() { val h = handle; if (h != 0L) nativeStop(h) }
    fun getOutputStats(): StreamInfo {
        val h = handle
        // With no instance this reports a stopped stream with zero counts and backend "none"
        // instead of creating one.
        if (h == 0L) return StreamInfo(false, 0, 0, 0, 0, "none", 0, 0)
        return StreamInfo(
            nativeIsRunning(h), nativeSampleRate(h), nativeFramesPerBurst(h),
            nativeChannelCount(h), nativeXRunCount(h), nativeBackend(h),
            nativeRestartCount(h), nativeRendersBeforeReconfigure(h)
        )
    }

    /**
     * Schedules [step] starting at [outputFrame], creating the native handle on demand.
     * Returns the native schedule id.
     */
    fun schedule(outputFrame: Long, step: FadeStep): Long {
        // Kinds are coded 1 for hold, 2 for silence and 3 for curve fade; hold and silence send
        // zero duration and coefficients, while curve fades always send deck 0 and pack firstFlag
        // as bit 1 and secondFlag as bit 2, so both true gives 3.
        ensureHandle()
        val h = handle
        return when (step) {
            is HoldStep -> nativeSchedule(
                h, outputFrame, 1, step.deck, 0L, 0f, 0f, 0f, 0f, 0
            )
            is SilenceStep -> nativeSchedule(
                h, outputFrame, 2, step.deck, 0L, 0f, 0f, 0f, 0f, 0
            )
            is CurveFadeStep -> nativeSchedule(
                h, outputFrame, 3, 0,
                step.durationFrames, step.firstCoefficient, step.secondCoefficient, step.thirdCoefficient,
                step.fourthCoefficient, (if (step.firstFlag) 1 else 0) or (if (step.secondFlag) 2 else 0)
            )
        }
    }

    fun setMasterGain(gain: Float) { val h = handle; if (h != 0L) nativeSetMasterGain(h, gain) }
    fun setRotation(depth: Float, periodSeconds: Float) {
        ensureHandle()
        // Depth is clamped to 0..1, so 1.5 becomes 1 and -0.2 becomes 0; the period is passed
        // unchanged.
        nativeSetRotation(nativeHandle.get(), depth.coerceIn(0f, 1f), periodSeconds)
    }

    override fun close() {
        // getAndSet lets only one caller obtain the nonzero handle, so a second close, or a close
        // racing with another, is a no-op; output is stopped before the instance is destroyed.
        val snapshot = nativeHandle.getAndSet(0L)
        if (snapshot != 0L) {
            nativeStop(snapshot)
            nativeDestroy(snapshot)
        }
    }

    private external fun nativeCreate(): Long
    private external fun nativeDestroy(handle: Long)
    private external fun nativeBeginTransition(
        handle: Long, durationFrames: Long, from: Float, to: Float,
        bassSwapAt: Float, fadeThrough: Boolean, startIncoming: Boolean, handoff: Float
    )

    private external fun nativeCancelTransition(handle: Long)
    private external fun nativeCancelAllScheduled(handle: Long)
    private external fun nativeCancelScheduled(handle: Long, id: Long): Boolean
    private external fun nativeTransitionActive(handle: Long): Boolean
    private external fun nativeSetCrossfade(handle: Long, position: Float)
    private external fun nativeSetDuckGain(handle: Long, gain: Float)
    private external fun nativeSetMasterGain(handle: Long, gain: Float)
    private external fun nativeSetRotation(handle: Long, depth: Float, periodSeconds: Float)
    /**
     * These stream functions take a stream handle from nativeStreamOpen, not the engine handle,
     * and are internal so other classes in the module can reach them.
     */
    internal external fun nativeStreamOpen(descriptor: Int): Long
    internal external fun nativeStreamAddRange(stream: Long, start: Long, end: Long)
    internal external fun nativeStreamClose(stream: Long)
    internal external fun nativeStreamFail(stream: Long)
    internal external fun nativeStreamInterrupt(stream: Long, interrupted: Boolean)
    internal external fun nativeStreamReadHead(stream: Long): Long
    internal external fun nativeStreamSetLength(stream: Long, length: Long)
    internal external fun nativeStreamWanted(stream: Long): Long
    private external fun nativeDeckLoad(handle: Long, deck: Int, path: String, sampleRate: Int, channels: Int): Boolean
    private external fun nativeDeckLoadStream(
        handle: Long, deck: Int, stream: Long, durationHintUs: Long, sampleRate: Int, channels: Int, startFrame: Long
    ): Boolean
    private external fun nativeDeckUnload(handle: Long, deck: Int)
    private external fun nativeDeckSetPlaying(handle: Long, deck: Int, playing: Boolean)
    private external fun nativeDeckIsPlaying(handle: Long, deck: Int): Boolean
    private external fun nativeDeckSetRate(handle: Long, deck: Int, rate: Float)
    private external fun nativeDeckSetGain(handle: Long, deck: Int, gain: Float)
    private external fun nativeDeckSeek(handle: Long, deck: Int, frame: Long): Boolean
    private external fun nativeDeckFinished(handle: Long, deck: Int): Boolean
    private external fun nativeDeckPositionFrames(handle: Long, deck: Int): Long
    private external fun nativeDeckDurationFrames(handle: Long, deck: Int): Long
    private external fun nativeTimeline(handle: Long, out: DoubleArray)
    private external fun nativePresentation(handle: Long, out: LongArray): Boolean
    private external fun nativeSetClockTrim(handle: Long, ppm: Double)
    private external fun nativeSetStemMode(handle: Long, on: Boolean)
    private external fun nativeSetBassSwapEnabled(handle: Long, enabled: Boolean)
    private external fun nativeStart(handle: Long, performanceProfile: Int): Boolean
    private external fun nativeStop(handle: Long)
    private external fun nativeIsRunning(handle: Long): Boolean
    private external fun nativeSampleRate(handle: Long): Int
    private external fun nativeFramesPerBurst(handle: Long): Int
    private external fun nativeChannelCount(handle: Long): Int
    private external fun nativeXRunCount(handle: Long): Int
    private external fun nativeBackend(handle: Long): String
    private external fun nativeRestartCount(handle: Long): Int
    private external fun nativeRendersBeforeReconfigure(handle: Long): Int

    /** Returns the assigned schedule id. */
    private external fun nativeSchedule(
        handle: Long, outputFrame: Long, kind: Int, deck: Int, durationFrames: Long,
        a: Float, b: Float, c: Float, d: Float, flags: Int
    ): Long
}
