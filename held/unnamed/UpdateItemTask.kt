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
            // The task may run after release or after the item left the list; both are skipped.
            if (released) {
                return
            }

            val index = items.indexOfFirst { it.mediaItem.a == mediaId }
            if (index < 0) {
                return
            }

            val item = items[index]

            val metadata = item.mediaItem.d.a().apply {
                // Null or blank values keep the existing field instead of clearing it.
                title?.takeIf { it.isNotBlank() }?.let { a = it }
                artist?.takeIf { it.isNotBlank() }?.let {
                    b = it
                    f = it
                }
                album?.takeIf { it.isNotBlank() }?.let {
                    c = it
                    g = it
                }
            }.let {
                MediaMetadata(it)
            }

            val updatedItem = copyDurationIfMissing(buildMediaItem(item.mediaItem.a().apply {
                k = metadata
            }.a()), item)

            // A new list is assigned instead of changing the current one in place.
            items = items.toMutableList().also {
                it[index] = updatedItem
            }

            refreshState()
            preloadNeighbors(index, true)
        }
    }
}
