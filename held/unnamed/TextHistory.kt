/*
 * Keeps an undo history of selected items, newest first, capped by the summed lengths of their
 * track ids.
 */
package unnamed

class TextHistory {
    var head: ValueHolder? = null
    var redoHead: ValueHolder? = null
    var totalLength: Int = 0
    var dirty: Boolean = false
    var lastTimestamp: Long? = null

    /**
     * An identical item is skipped, and a new item for the same track id overwrites the newest
     * entry. Only a change of track adds a node and clears the redo chain.
     */
    fun recordState(item: SelectedItem) {
        val track = item.track
        dirty = false
        if (item == (head?.second as SelectedItem?)) return
        if (track.id == head?.let { (it.second as SelectedItem).track.id }) {
            // Same track: replace the newest entry in place
            head?.second = item
            return
        }

        head = ValueHolder(head, item, 14)
        redoHead = null
        totalLength += track.id.length
        // Only the single oldest node is cut per call, so the total can stay above 100000.
        if (totalLength > 100000) {
            // Over the size limit: drop the oldest entry
            var block = head
            if (block?.first != null) {
                while ((block?.first as ValueHolder?)?.first != null) {
                    block = block?.first as ValueHolder?
                }
                totalLength -= ((block?.first as ValueHolder?)?.second as SelectedItem?)?.track?.id?.length ?: 0
                block?.first = null
            }
        }
    }
}
