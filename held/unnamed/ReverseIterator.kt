package unnamed

class ReverseIterator(
    @JvmField val source: EnumMapImpl,
) : Iterator<Any?> {
    // Counts down the elements still to visit; the index itself runs from first to last.
    @JvmField
    var remaining = source.c

    override fun hasNext(): Boolean {
        return remaining > 0
    }

    override fun next(): Any? {
        // With c = 3, remaining goes 3, 2, 1 and idx goes 0, 1, 2.
        val idx = source.c - remaining--
        return source.e[idx]
    }
}
