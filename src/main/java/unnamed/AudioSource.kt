package unnamed

import com.garmetix.engine.NativeAudioEngine

/** A native growing-file stream opened by NativeAudioEngine.streamOpen; closed once. */
class AudioSource(@JvmField val engine: NativeAudioEngine, @JvmField val streamHandle: Long) {
    @Volatile @JvmField var closed = false

    fun addRange(start: Long, end: Long) { if (!closed) engine.nativeStreamAddRange(streamHandle, start, end) }
    fun setLength(length: Long) { if (!closed) engine.nativeStreamSetLength(streamHandle, length) }
    fun readHead(): Long = if (closed) 0L else engine.nativeStreamReadHead(streamHandle)
    fun wanted(): Long = if (closed) 0L else engine.nativeStreamWanted(streamHandle)
    fun interrupt(interrupted: Boolean) { if (!closed) engine.nativeStreamInterrupt(streamHandle, interrupted) }
    /** Marks the stream failed, so the deck reading it stops. */
    fun abort() { if (!closed) engine.nativeStreamFail(streamHandle) }

    @Synchronized
    fun close() {
        if (closed) return
        closed = true
        engine.nativeStreamClose(streamHandle)
    }
}
