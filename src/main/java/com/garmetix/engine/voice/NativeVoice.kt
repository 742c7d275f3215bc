package com.garmetix.engine.voice

import unnamed.Logger2
import unnamed.NativeStats

/**
 * Thin Kotlin wrapper over the native voice engine in the `dyla_engine` library. Every call
 * forwards the native handle; [close] destroys the native object.
 */
class NativeVoice : AutoCloseable {

    /**
     * Created in the field initializer, so every instance owns a native engine from construction
     * on. 0L marks a closed wrapper.
     */
    @JvmField
    var handle: Long = nativeCreate()

    /** The live native handle; reports an error when the wrapper has been closed. */
    fun requireHandle(): Long {
        val h = handle
        // This only logs. The call still returns 0L, and each wrapper method forwards it to its
        // native function.
        if (h == 0L) Logger2.error("NativeVoice is closed")
        return h
    }

    fun startOutput(): Boolean = nativeStartOutput(requireHandle())
    fun stopOutput() = nativeStopOutput(requireHandle())
    fun pauseOutput() = nativePauseOutput(requireHandle())
    fun isOutputRunning(): Boolean = nativeOutputRunning(requireHandle())

    fun prepareCapture(): Boolean = nativePrepareCapture(requireHandle())
    fun startCapture(bitrate: Int): Boolean = nativeStartCapture(requireHandle(), bitrate)
    fun stopCapture() = nativeStopCapture(requireHandle())

    /** Hands a whole packet to the native side for playback. */
    fun push(packet: ByteArray): Boolean = nativePush(requireHandle(), packet, 0, packet.size)

    /** Reads the next packet into [into], waiting up to 100 ms. */
    fun readPacket(into: ByteArray): Int =
        nativeReadPacket(requireHandle(), into, timeoutMs = 100)

    fun setMuted(muted: Boolean) = nativeSetMuted(requireHandle(), muted)

    fun setBitrate(bps: Int) = nativeSetBitrate(requireHandle(), bps)

    fun releaseCapture() = nativeReleaseCapture(requireHandle())

    /** Fills [into] with the current native levels. */
    fun readLevels(into: FloatArray) = nativeLevels(requireHandle(), into)

    /** Snapshot of the native engine's ten counters. */
    fun stats(): NativeStats {
        // The size must match the ten counters nativeStats writes. Indices 0 to 9 map in order
        // onto the NativeStats constructor.
        val s = IntArray(10)
        nativeStats(requireHandle(), s)
        return NativeStats(
            s[0],
            s[1],
            s[2],
            s[3],
            s[4],
            s[5],
            s[6],
            s[7],
            s[8],
            s[9],
        )
    }

    fun isPlaying(): Boolean = nativePlaying(requireHandle())

    /** Destroys the native engine; later calls report that it is closed. */
    override fun close() {
        // The handle is read and zeroed before destroying, so a second close finds 0L and never
        // calls nativeDestroy twice.
        val h = handle
        handle = 0L
        if (h != 0L) nativeDestroy(h)
    }

    fun discard() = nativeDiscard(requireHandle())

    private external fun nativeCreate(): Long
    private external fun nativeDestroy(handle: Long)
    private external fun nativeDiscard(handle: Long)
    private external fun nativeStartOutput(handle: Long): Boolean
    private external fun nativeStopOutput(handle: Long)
    private external fun nativePauseOutput(handle: Long)
    private external fun nativeOutputRunning(handle: Long): Boolean
    private external fun nativePrepareCapture(handle: Long): Boolean
    private external fun nativeStartCapture(handle: Long, bitrate: Int): Boolean
    private external fun nativeReleaseCapture(handle: Long)
    private external fun nativeStopCapture(handle: Long)
    private external fun nativePush(handle: Long, packet: ByteArray, offset: Int, length: Int): Boolean
    private external fun nativeReadPacket(handle: Long, into: ByteArray, timeoutMs: Int): Int
    private external fun nativeSetMuted(handle: Long, muted: Boolean)
    private external fun nativeSetBitrate(handle: Long, bitrate: Int)
    private external fun nativeStats(handle: Long, into: IntArray)
    private external fun nativePlaying(handle: Long): Boolean
    private external fun nativeLevels(handle: Long, into: FloatArray)

    companion object {
        init {
            // Runs when the class initializes, before any instance's field initializer calls
            // nativeCreate.
            System.loadLibrary("dyla_engine")
        }
    }
}
