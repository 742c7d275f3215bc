package unnamed

/**
 * One video stream: its itag, the address to fetch it from, its height, its size in bytes
 * and its bitrate.
 */
data class VideoFormat(
    val itag: String,
    val url: String,
    /** Vertical pixels. */
    val height: Int,
    /** Null when the size is not known. */
    val sizeBytes: Long?,
    val bitrate: Int
)
