package unnamed

/** A saved playlist of [PlaylistStore]: its songs in order and when it was made (epoch ms). */
data class Playlist2 @JvmOverloads constructor(
    @JvmField val id: String,
    @JvmField val name: String,
    @JvmField val songs: List<Song2>,
    @JvmField val createdAt: Long,
    /** Where an imported playlist came from, and its icon name; null for one made in the app. */
    @JvmField val sourceUrl: String? = null,
    @JvmField val icon: String? = null,
)
