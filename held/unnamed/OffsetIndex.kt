/*
 * Maps each segment id to its list position, running start and length, and shifts the other starts
 * in place when one segment's length changes.
 */
package unnamed

class OffsetIndex(val startIndex: Int, val segments: ArrayList<TextSegment>) {
    var position = 0
    val offsets = arrayListOf<SegmentOffset>()
    val offsetMap: IntKeyMap
    val offsetLazy = lazy(OffsetIndexInit(0, this))

    init {
        if (startIndex < 0)
            ErrorHelper.throwIllegalArgument("Invalid start index")
        val map = IntKeyMap()
        // Starts are cumulative lengths: lengths 5, 3, 4 give starts 0, 5, 8.
        var start = 0
        segments.forEachIndexed { index, segment ->
            val absIndex = segment.id
            val length = segment.length
            map.set(absIndex, SegmentOffset(index, start, length))
            start += length
        }
        offsetMap = map
    }

    /**
     * Returns false only when modifiedIndex is not an id in the map, and a zero delta updates just
     * the length. With starts 0, 5, 8, resizing the second segment from 3 to 6 moves the third
     * start to 11 and leaves the first at 0.
     */
    fun shiftOffsets(modifiedIndex: Int, newLength: Int): Boolean {
        val target = offsetMap.get(modifiedIndex) as SegmentOffset? ?: return false
        val type = target.start
        val delta = newLength - target.length
        target.length = newLength
        if (delta != 0) {
            // Walks the map's slot groups directly; a metadata byte below 0x80 marks a filled slot.
            val values = offsetMap.values
            val metadata = offsetMap.metadata
            val lastGroup = metadata.size - 2
            if (lastGroup >= 0) {
                var group = 0
                while (true) {
                    var slots = metadata[group]
                    if (((slots.inv() shl 7) and slots and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                        // count is 8 for every group before the last and 7 for the last, since
                        // group - lastGroup stays negative until then.
                        val count = 8 - ((group - lastGroup).inv() ushr 31)
                        for (slot in 0 until count) {
                            if ((slots and 0xFFL) < 128L) {
                                val offset = values[(group shl 3) + slot] as SegmentOffset
                                if (offset.start >= type && offset != target) {
                                    val pos = offset.start + delta
                                    // A shift that would make a start negative leaves that start
                                    // unchanged.
                                    if (pos >= 0)
                                        offset.start = pos
                                }
                            }
                            slots = slots shr 8
                        }
                        if (count != 8)
                            return true
                    }
                    if (group == lastGroup)
                        return true
                    group++
                }
            }
        }
        return true
    }
}
