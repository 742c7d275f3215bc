package unnamed

import kotlinx.serialization.Serializable

/** The backup's "library" part (FavoritesRepository): favourite tracks and URLs, and playlists with a source URL. */
@Serializable
data class LibraryBackup(
    val favoriteEpisodeIds: Set<Long>,
    val favoriteUrls: List<String>? = null,
    val playlists: List<PlaylistBackup>? = null,
)

/** A playlist of the library backup: where it came from, so a restore can import it again. */
@Serializable
data class PlaylistBackup(
    val id: String,
    val name: String,
    val icon: String?,
    val url: String,
    val seenIds: List<String>? = null,
)
