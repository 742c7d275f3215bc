/*
 * Menu page for adding one song to a playlist.
 */
package unnamed

import unnamed.EpisodeDto as SongEntry

data class SaveTo(
    val song: SongEntry,
    val from: MenuPage,
) : MenuPage {
    override val title: String get() = "Add to Playlist"
}
