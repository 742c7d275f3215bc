package unnamed

/** The engine's presentation clocks (NativeAudioEngine.presentation). */
data class Presentation(
    val sampleRate: Int,
    val latencyFrames: Int,
    val framePosition: Long,
    val timeNanos: Long,
)
