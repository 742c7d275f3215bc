package unnamed

/** The ten counters of the native voice engine (NativeVoice.stats), in native order. */
data class NativeStats(
    val pushedPackets: Int,
    val playedPackets: Int,
    val droppedPackets: Int,
    val lateFrames: Int,
    val underruns: Int,
    val capturedPackets: Int,
    val encodedBytes: Int,
    val bitrate: Int,
    val queuedPackets: Int,
    val concealedFrames: Int,
)
