package unnamed

/**
 * The library's playlists that sources keep (DI's PodcastIndex): a downloaded podcast episode
 * goes into its show's playlist, source "podcast:<plugin>" with the show id as remote id.
 */
class ShowRegistry(private val dao: PlaylistSync) {

    /**
     * Adds [entries] (content hashes) to the playlist of [sourceUri] and [sourceService], made on
     * first use; returns its id, or null when no row could be made or found.
     */
    suspend fun register(
        name: String,
        sourceUri: String,
        sourceService: String?,
        entries: List<String>,
        createdAt: Long,
        artworkUri: String?,
    ): Long? {
        val id = dao.insertPlaylist(PlaylistEntity(name = name, source = sourceUri, sourceId = sourceService, artworkUri = artworkUri, createdAt = createdAt))
            ?: return null
        // An existing playlist takes new artwork (PlaylistSync.updateName writes artwork_uri).
        dao.updateName(id, artworkUri)
        dao.insertItems(id, entries, createdAt)
        return id
    }
}
