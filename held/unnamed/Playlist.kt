/*
 * Pairs a playlist id with the title PlaylistSource requires.
 */
package unnamed

data class Playlist(
    val id: String,
    override val title: String,
) : PlaylistSource
