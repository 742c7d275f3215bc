package unnamed

/** Iterator over an indexed container, supporting removal. Element access and removal go
 *  through [elementAt] and [removeAt], so the iterator works for any
 *  "random-access List-like" container. */
abstract class IndexedIterator(
    /** Current number of elements in the container. */
    var size: Int,
) : MutableIterator<Any?> {
    /** Index of the next element to return. */
    var index = 0

    /** Whether `next()` has been called since the last mutating operation. */
    var canRemove = false

    final override fun hasNext(): Boolean = index < size

    final override fun next(): Any? {
        if (hasNext()) {
            val next = elementAt(index)
            index += 1
            canRemove = true
            return next
        }
        Logger2.noSuchElement()
        return null
    }

    /**
     * Only one remove is allowed per next.
     */
    final override fun remove() {
        if (!canRemove) {
            Checks2.fail("Call next() before removing an element.")
            throw NullPointerException()
        }
        // Stepping the index back means the element that shifts into the removed slot comes next.
        // After next returns item 2, removal deletes index 2, and the next call returns the new
        // element at index 2.
        removeAt(--index)
        size -= 1
        canRemove = false
    }

    /** The underlying container's element at [index]. */
    abstract fun elementAt(index: Int): Any?

    /** The underlying container's remove ([index]) operation. */
    abstract fun removeAt(index: Int)
}
