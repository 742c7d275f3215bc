/*
 * Updates the title, artist and album of the first item in the owner's list whose media id
 * matches, then refreshes the queue and preloads around that item. It does nothing if the player
 * is released or the id is absent.
 */
package unnamed

class UpdateItemTask(
    val owner: PlaylistPlayer,
    val mediaId: String,
    val title: String?,
    val artist: String?,
    val album: String?
) : Runnable {


    override fun run() {
        owner.apply {
            if (released) {
                return
            }

            val index = items.indexOfFirst { it.mediaItem.mediaId == mediaId }
            if (index < 0) {
                return
            }

            val item = items[index]

            // Null or blank values leave the existing fields unchanged. The artist also fills the
            // subtitle, and the album also fills the description.
            val metadata = item.mediaItem.mediaMetadata.buildUpon().apply {
                title?.takeIf { it.isNotBlank() }?.let { setTitle(it) }
                artist?.takeIf { it.isNotBlank() }?.let {
                    setArtist(it)
                    setSubtitle(it)
                }
                album?.takeIf { it.isNotBlank() }?.let {
                    setAlbumTitle(it)
                    setDescription(it)
                }
            }.let {
                it.build()
            }

            val updatedItem = PlaylistPlayer.withKnownDuration(PlaylistPlayer.toPlaylistItem(item.mediaItem.buildUpon().apply {
                setMediaMetadata(metadata)
            }.build()), item)

            items = items.toMutableList().also {
                it[index] = updatedItem
            }

            refreshQueue()
            preloadNeighbors(index, true)
        }
    }
}
