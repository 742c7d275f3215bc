/*
 * Puts new at index in the playlist, keeps the known duration of the entry it replaces, then
 * refreshes the queue.
 */
package unnamed

class ItemReplacer(
    val issuedGeneration: Int,
    val playerRef: PlaylistPlayer,
    val index: Int,
    val old: androidx.media3.common.MediaItem,
    val new: androidx.media3.common.MediaItem,
) : Runnable {

    override fun run() {
        // Does nothing if the generation has changed or the slot no longer holds old's media id.
        if (issuedGeneration != playerRef.generation || index !in playerRef.items.indices || playerRef.items[index].mediaItem.mediaId != old.mediaId) return
        playerRef.items = playerRef.items.toMutableList().also {
            it[index] = PlaylistPlayer.withKnownDuration(
                PlaylistPlayer.toPlaylistItem(new),
                playerRef.items[index],
            )
        }
        playerRef.refreshQueue()
    }
}
