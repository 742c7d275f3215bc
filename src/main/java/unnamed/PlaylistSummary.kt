/*
 * Plain value holder for one playlist, with an optional artwork URI.
 */
package unnamed

data class PlaylistSummary(
    val id: Long,
    val name: String,
    val source: String,
    val trackCount: Int,
    val artworkUri: String?,
)
