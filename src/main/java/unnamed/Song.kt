package unnamed

/**
 * Only artist is nullable; id and title are always present.
 */
data class Song(
    val id: Long,
    val title: String,
    val artist: String?,
)
