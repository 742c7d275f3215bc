/*
 * A playlist made from a song list and a source playlist, always titled "New Playlist".
 */
package unnamed

data class NewPlaylist(
    val songs: List<Song>,
    val from: Playlist3,
) : Playlist3 {
    override val title: String get() = "New Playlist"
}
