package unnamed

/**
 * The bounds checks of a list view (SubListView): [checkIndex] for an element index,
 * [checkRange] for a sub-list's from/to pair. Both throw what the standard lists throw.
 */
object RangeGuard {
    @JvmStatic
    fun checkIndex(list: List<*>, index: Int) {
        val size = list.size
        if (index < 0 || index >= size) {
            throw IndexOutOfBoundsException("Index $index is out of bounds. The list has $size elements.")
        }
    }

    @JvmStatic
    fun checkRange(fromIndex: Int, toIndex: Int, list: List<*>) {
        if (fromIndex > toIndex) {
            throw IllegalArgumentException("Indices are out of order. fromIndex ($fromIndex) is greater than toIndex ($toIndex).")
        }
        if (fromIndex < 0) throw IndexOutOfBoundsException("fromIndex ($fromIndex) is less than 0.")
        if (toIndex > list.size) throw IndexOutOfBoundsException("toIndex ($toIndex) is more than the list size (${list.size})")
    }
}

/** The same checks, under the name the views of kind 1 call them by. */
object IndexGuard {
    @JvmStatic
    fun checkIndex(list: List<*>, index: Int) = RangeGuard.checkIndex(list, index)

    @JvmStatic
    fun checkRange(fromIndex: Int, toIndex: Int, list: List<*>) = RangeGuard.checkRange(fromIndex, toIndex, list)
}

/**
 * A list iterator over [list] starting at [index]; writes go through to the list. [kind] is the
 * view kind that made it (kept, it changes nothing here).
 */
class SubListIterator(private val list: MutableList<Any?>, private var index: Int, val kind: Int) :
    MutableListIterator<Any?> {
    // The index next() or previous() returned last; -1 once it was removed or before any move.
    private var last = -1

    override fun hasNext(): Boolean = index < list.size

    override fun hasPrevious(): Boolean = index > 0

    override fun next(): Any? {
        if (!hasNext()) throw NoSuchElementException()
        last = index
        return list[index++]
    }

    override fun nextIndex(): Int = index

    override fun previous(): Any? {
        if (!hasPrevious()) throw NoSuchElementException()
        last = --index
        return list[index]
    }

    override fun previousIndex(): Int = index - 1

    override fun add(element: Any?) {
        list.add(index++, element)
        last = -1
    }

    override fun remove() {
        check(last >= 0) { "next() or previous() must come before remove()" }
        list.removeAt(last)
        if (last < index) index--
        last = -1
    }

    override fun set(element: Any?) {
        check(last >= 0) { "next() or previous() must come before set()" }
        list[last] = element
    }
}
