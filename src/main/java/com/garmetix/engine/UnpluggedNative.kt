package com.garmetix.engine

object UnpluggedNative {

    external fun nativeAvailable(): Boolean

    external fun nativeCreate(
        vocals: String,
        accompaniment: String,
        threads: Int,
        outRate: Int,
        seed: Int,
        ensemble: Int,
    ): Long

    external fun nativeDestroy(handle: Long)

    external fun nativeLastError(): String

    external fun nativeRender(
        handle: Long,
        song: String,
        out: String,
        listener: Listener,
        keepOpus: String,
        title: String,
        artist: String,
        album: String,
    ): String?

    val isAvailable: Boolean by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // The library is loaded here, as the held LazyInitTask's selector 9 loads it. Any Throwable,
        // including UnsatisfiedLinkError, yields false and stores its text in message. The
        // synchronized lazy evaluates this once, so the result never changes afterwards.
        runCatching {
            System.loadLibrary("dyla_unplugged")
            nativeAvailable()
        }.getOrElse { t ->
            message = t.toString()
            false
        }
    }

    /** Progress callback passed to [nativeRender]. */
    interface Listener {
        fun onProgress(stage: Int, fraction: Float): Boolean
    }

    /** Failure text recorded while checking [isAvailable]; empty when there was none. */
    var message: String = ""
}
