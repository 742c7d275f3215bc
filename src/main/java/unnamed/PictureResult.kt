package unnamed

/** A resolved video (picture) stream: the chosen height, the heights offered, and when the address expires. */
data class PictureResult(
    val videoId: String,
    val itag: String,
    val url: String,
    val height: Int,
    val expiresAt: Long,
    val heights: List<Int>,
)
