package unnamed

/** One audio-only stream of a video. */
data class StreamFormat(
    val itag: String,
    val url: String,
    val mimeType: String,
    val sizeBytes: Long?,
    val abr: Double,
    val ext: String,
)
