package unnamed

/** A saved playlist of [PlaylistStore]: its songs in order and when it was made (epoch ms). */
data class Playlist2(
    @JvmField val id: String,
    @JvmField val name: String,
    @JvmField val songs: List<Song2>,
    @JvmField val createdAt: Long,
)
