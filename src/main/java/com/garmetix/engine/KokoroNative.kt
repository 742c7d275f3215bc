package com.garmetix.engine

/** JNI surface of the optional Kokoro TTS core (libdyla_kokoro). Loading is guarded: [available]
 *  is false when the library cannot be loaded or reports the core as unavailable. */
object KokoroNative {

    /**
     * runCatching catches Throwable, so an UnsatisfiedLinkError from a missing library yields
     * false instead of failing object initialization. availableNative runs only after the load
     * succeeded.
     */
    val available: Boolean = runCatching {
        System.loadLibrary("dyla_kokoro")
        availableNative()
    }.getOrDefault(false)

    private external fun availableNative(): Boolean

    /** Loads the model at [path] on [threads] threads. Returns a native handle. */
    external fun create(path: String, threads: Int): Long

    /** Synthesizes one phrase from [tokens] with [style] at [speed]. Call [cancel] to make an
     *  in-flight call return. */
    external fun synthesize(handle: Long, tokens: LongArray, style: FloatArray, speed: Float): FloatArray?

    /** Requests the in-flight [synthesize] on [handle] to stop. */
    external fun cancel(handle: Long)

    external fun destroy(handle: Long)

    /** Returns freed native memory to the OS. */
    external fun purgeFreedMemory()
}
