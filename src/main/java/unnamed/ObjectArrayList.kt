/*
 * Keeps elements in the first size slots of an array that grows on demand, shifting the tail with
 * System.arraycopy on insert and remove. Every insert that adds something first calls
 * ensureCapacity, which may replace elements with a larger copy, so callers must not keep the old
 * array. clear, removeAt and removeRange reset freed slots to null so removed objects are not kept
 * reachable. asList creates one ObjectListView on first use and returns that same view afterwards.
 */
package unnamed

import java.util.RandomAccess

/** Growable array-backed list; [size] counts the used slots of [elements]. */
class ObjectArrayList(var elements: Array<Any?>):
        RandomAccess {
    var size = 0
    var listView: ObjectListView? = null

    /**
     * index is not range-checked here; it must lie in 0..size.
     */
    fun insertAt(index: Int, element: Any?) {
        ensureCapacity(size + 1)
        elements.let { array ->
            if (index != size) {
                // Example: size 3, index 1 moves slots 1..2 to 2..3, then the new element fills
                // slot 1.
                System.arraycopy(array, index, array, index + 1, size - index)
            }
            array[index] = element
            size += 1
        }
    }

    fun add(element: Any?) {
        ensureCapacity(size + 1)
        elements[size] = element
        size += 1
    }

    /**
     * Copies other's used slots into position index, leaving other unchanged; an empty other
     * returns before any growth.
     */
    fun insertAllFrom(index: Int, other: ObjectArrayList) {
        val count = other.size
        if (count == 0) return
        ensureCapacity(size + count)
        elements.let { array ->
            if (index != size) {
                System.arraycopy(array, index, array, index + count, size - index)
            }
            System.arraycopy(other.elements, 0, array, index, count)
            size += count
        }
    }

    fun insertAll(list: List<Any?>, index: Int) {
        if (list.isEmpty()) return
        val count = list.size
        ensureCapacity(size + count)
        elements.let { array ->
            if (index != size) {
                System.arraycopy(array, index, array, index + count, size - index)
            }
            for (i in 0 until list.size) {
                array[index + i] = list[i]
            }
            size += count
        }
    }

    /**
     * Returns true only when at least one element was inserted.
     */
    fun insertCollection(index: Int, collection: Collection<Any?>): Boolean {
        if (collection.isEmpty()) return false
        val count = collection.size
        ensureCapacity(size + count)
        elements.let { array ->
            if (index != size) {
                System.arraycopy(array, index, array, index + count, size - index)
            }
            collection.forEachIndexed { i, element ->
                array[index + i] = element
            }
            size += count
        }
        return true
    }

    fun asList(): List<Any?> = listView ?: ObjectListView(this).also { listView = it }

    fun clear() {
        elements.let { array ->
            for (i in 0 until size) {
                array[i] = null
            }
            size = 0
        }
    }

    /**
     * Compares with ==, so equal objects match and a null element matches a null slot.
     */
    operator fun contains(element: Any?): Boolean {
        for (i in 0 until size) {
            if (elements[i] == element) return true
        }
        return false
    }

    fun indexOf(element: Any?): Int {
        for (i in 0 until size) {
            if (element == elements[i]) return i
        }
        return -1
    }

    /**
     * Only the first equal element is removed.
     */
    fun remove(element: Any?): Boolean {
        val index = indexOf(element)
        if (index >= 0) {
            removeAt(index)
            return true
        }
        return false
    }

    /**
     * Example: size 4, removeAt(1) shifts slots 2..3 down to 1..2 and nulls slot 3.
     */
    fun removeAt(index: Int): Any? {
        elements.let { array ->
            val removed = array[index]
            if (index != size - 1) {
                System.arraycopy(array, index + 1, array, index, size - index - 1)
            }
            size -= 1
            array[size] = null
            return removed
        }
    }

    /**
     * Removes the slots from fromIndex up to but not including toIndex; an empty or reversed range
     * does nothing. Example: size 5, removeRange(1, 3) copies slots 3..4 to 1..2, nulls slots 3..4
     * and leaves size 3.
     */
    fun removeRange(fromIndex: Int, toIndex: Int) {
        val count = toIndex - fromIndex
        if (toIndex <= fromIndex) return
        if (toIndex < size) {
            elements.let { array ->
                System.arraycopy(array, toIndex, array, fromIndex, size - toIndex)
            }
        }
        val newSize = size - count
        if (newSize <= size - 1) {
            for (i in newSize until size) {
                elements[i] = null
            }
        }
        size = newSize
    }

    fun ensureCapacity(minCapacity: Int) {
        elements.let { array ->
            // Grow to at least double the current length
            if (array.size < minCapacity) {
                // Example: length 16 needing 17 grows to 32; needing 40 grows to 40.
                val capacity = maxOf(minCapacity, array.size * 2)
                val grown = arrayOfNulls<Any?>(capacity)
                System.arraycopy(array, 0, grown, 0, array.size)
                elements = grown
            }
        }
    }
}
