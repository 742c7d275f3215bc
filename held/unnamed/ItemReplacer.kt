package unnamed

class ItemReplacer(
    val issuedGeneration: Int,
    val playerRef: PlaylistPlayer,
    val index: Int,
    val old: MediaQueueItem,
    val new: MediaQueueItem,
) : Runnable {

    override fun run() {
        // Skip if the queue was rebuilt since issue, the index is gone, or the slot holds another
        // item.
        if (issuedGeneration != playerRef.generation || index !in playerRef.items.indices || playerRef.items[index].media.id != old.id) return
        // Keeps the current item's duration when the new one lacks it.
        playerRef.items = playerRef.items.toMutableList().also {
            it[index] = PlaylistPlayer.copyDurationIfMissing(
                PlaylistPlayer.buildMediaItem(new),
                playerRef.items[index],
            )
        }
        playerRef.refreshQueue()
    }
}
