package unnamed

// Walks the linked entries from the head, storing each visited index on the cursor before yielding its value
fun emitNodes(tree: NodeSetView, cursor: RemovableSequenceIterator): Sequence<Any?> = sequence {
    val set = tree.set
    val np = set.lengths

    var i = set.start
    while (i != Int.MAX_VALUE) {
        // The next index is held in the 31 bits starting at bit 31 of np[i]. Int.MAX_VALUE ends
        // the walk.
        val _i = (np[i] shr 31 and 0x7fffffffL).toInt()
        cursor.index = i
        yield(tree.set.values[i])
        i = _i
    }
}
