package unnamed

/** A resolved audio stream of a video and when its address expires. */
data class FormatInfo(
    val videoId: String,
    val itag: String,
    val url: String,
    val mimeType: String,
    val contentLength: Long?,
    val durationMillis: Long,
    val urlExpiresAtMillis: Long,
    val title: String,
    val artist: String,
)
