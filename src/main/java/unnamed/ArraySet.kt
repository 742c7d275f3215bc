/*
 * Keeps a mutable set of any objects, null included, in two parallel arrays where hashes[i]
 * belongs to values[i] and only the first size slots are live. Every lookup goes through
 * ArraySetSupport.findIndex, whose negative result is the bitwise inverse of the insertion point.
 * The arrays grow by half when full and shrink when under a third used. Mutators re-read size
 * after copying and, if it changed, report to Logger3 and give up.
 */
package unnamed

import unnamed.ArraySetSupport as ActionDispatcher
import unnamed.ArraySetSupport as ClickableModifiers
import unnamed.ArraySetSupport as MiscUtils

internal class ArraySet(capacity: Int) : MutableSet<Any?> {
    /**
     * Hash codes in the same slot order as values, with null stored as hash 0.
     */
    var hashes = ClickableModifiers.EMPTY_INTS

    var values = ClickableModifiers.EMPTY_OBJECTS

    override var size: Int = 0

    /**
     * Removes and returns the entry at index, which must be below size; removing the last
     * remaining element empties the set through clear.
     */
    fun removeAt(index: Int): Any? {
        val oldSize = size
        val result = values[index]
        if (oldSize <= 1) {
            clear()
            return result
        }

        val newSize = oldSize - 1
        val oldHashes = hashes
        val n = oldHashes.size
        // Shrinks only when the backing array has more than 8 slots and under a third are used:
        // with 36 slots and 11 elements, 11 < 12, so capacity becomes 11 + 5 = 16; with 6 elements
        // in 24 slots it becomes 8.
        if (n > 8 && oldSize < oldHashes.size / 3) {
            val newCapacity = if (oldSize > 8) oldSize + (oldSize shr 1) else 8
            val oldValues = values

            val newHashes = IntArray(newCapacity).also { hashes = it }
            values = arrayOfNulls<Any?>(newCapacity)

            // Copy the data before and after `index` separately
            if (index > 0) {
                oldHashes.copyInto(newHashes, 0, 0, index)
                oldValues.copyInto(values, 0, 0, index)
            }
            if (index < newSize) {
                oldHashes.copyInto(hashes, index, index + 1, oldSize)
                oldValues.copyInto(values, index, index + 1, oldSize)
            }
        } else {
            if (index < newSize) {
                // Shift the contents after `index` to left, and then remove the last element (duplicated at `newSize`)
                oldHashes.copyInto(oldHashes, index, index + 1, oldSize)
                values.copyInto(values, index, index + 1, oldSize)
            }
            // Clears the last slot, now a duplicate after the shift, so the array keeps no stale
            // reference.
            values[newSize] = null
        }

        // A changed size means another mutation happened during the copy, so the removal is
        // reported and abandoned with null.
        if (oldSize != size) {
            Logger3.reportInconsistency()
            return null
        }

        size = newSize
        return result
    }

    /**
     * Returns false if the element is already present; otherwise inserts it at the position
     * findIndex reports.
     */
    override fun add(element: Any?): Boolean {
        val oldSize = size
        val hash: Int
        val index: Int
        if (element == null) {
            hash = 0
            index = ActionDispatcher.findIndex(this, null, 0)
        } else {
            hash = element.hashCode()
            index = ActionDispatcher.findIndex(this, element, hash)
        }

        if (index >= 0) return false

        // Turns the negative search result into the insertion point, e.g. -3 becomes 2.
        val currIndex = index.inv()
        val oldHashes = hashes
        if (oldSize >= oldHashes.size) {
            // Under 4 elements the arrays grow to 4, from 4 to 7 they grow to 8, then by half: 8
            // becomes 12, 12 becomes 18.
            val newCapacity = if (oldSize >= 8) oldSize + (oldSize shr 1) else if (oldSize >= 4) 8 else 4
            val oldValues = values

            hashes = IntArray(newCapacity)
            values = arrayOfNulls<Any?>(newCapacity)

            if (oldSize != size) {
                Logger3.reportInconsistency()
                return false
            }

            if (oldHashes.isNotEmpty()) {
                oldHashes.copyInto(hashes, 0, 0, oldHashes.size)
                oldValues.copyInto(values, 0, 0, oldValues.size)
            }
        }

        // Opens a one-slot gap at the insertion point by shifting later entries right; the growth
        // above guarantees room.
        if (currIndex < oldSize) {
            hashes.copyInto(hashes, currIndex + 1, currIndex, oldSize)
            values.copyInto(values, currIndex + 1, currIndex, oldSize)
        }

        val curSize = size
        if (oldSize != curSize || currIndex >= hashes.size) {
            Logger3.reportInconsistency()
            return false
        }

        hashes[currIndex] = hash
        values[currIndex] = element
        size = curSize + 1

        return true
    }

    /**
     * Pre-sizes to the combined count so the adds below need no growth, even when duplicates mean
     * fewer are inserted; returns true if any element was new.
     */
    override fun addAll(elements: Collection<Any?>): Boolean {
        val targetSize = size + elements.size
        val oldSize = size
        val oldHashes = hashes
        if (oldHashes.size < targetSize) {
            val oldValues = values
            hashes = IntArray(targetSize)
            values = arrayOfNulls<Any?>(targetSize)

            if (oldSize > 0) {
                oldHashes.copyInto(hashes, 0, 0, oldSize)
                oldValues.copyInto(values, 0, 0, size)
            }
        }

        if (size != oldSize) {
            Logger3.reportInconsistency()
            return false
        }

        var added = false
        for (element in elements) {
            added = add(element) || added
        }
        return added
    }

    /**
     * Swaps in the shared empty arrays, dropping every reference at once.
     */
    override fun clear() {
        with (this) {
            if (size != 0) {
                hashes = ClickableModifiers.EMPTY_INTS
                values = ClickableModifiers.EMPTY_OBJECTS
                size = 0
            }
        }

        if (size != 0) Logger3.reportInconsistency()
    }

    override fun isEmpty(): Boolean = size <= 0

    override fun iterator(): MutableIterator<Any?> = ArraySetIterator(this)

    override fun contains(element: Any?): Boolean {
        return if (element == null) {
            ActionDispatcher.findIndex(this, null, 0)
        } else {
            ActionDispatcher.findIndex(this, element, element.hashCode())
        } >= 0
    }

    override fun containsAll(elements: Collection<Any?>): Boolean {
        return elements.all { contains(it) }
    }

    override fun remove(element: Any?): Boolean {
        val index = if (element == null) {
            ActionDispatcher.findIndex(this, null, 0)
        } else {
            ActionDispatcher.findIndex(this, element, element.hashCode())
        }

        if (index >= 0) {
            removeAt(index)
            return true
        }
        return false
    }

    override fun removeAll(elements: Collection<Any?>): Boolean {
        val oldSize = size
        for (element in elements) {
            remove(element)
        }
        return size != oldSize
    }

    /**
     * Walks from the end so removeAt's left shift never moves an unvisited entry below i.
     */
    override fun retainAll(elements: Collection<Any?>): Boolean {
        val oldSize = size
        var i = oldSize - 1
        while (-1 < i) {
            if (!elements.contains(values[i])) removeAt(i)
            i--
        }
        return size != oldSize
    }

    /**
     * Equal to any Set of the same size that contains every element; NullPointerException or
     * ClassCastException from other's contains counts as unequal.
     */
    override fun equals(other: Any?): Boolean {
        return this === other || (other is Set<*>
                && size == other.size
                && try {
            var i = 0
            while (i < size) {
                if (!other.contains(values[i])) return false
                i++
            }
            true
        } catch (_: NullPointerException) {
            false
        } catch (_: ClassCastException) {
            false
        })
    }

    /**
     * Sums the stored element hashes, so sets with equal elements give equal results.
     */
    override fun hashCode(): Int {
        var hash = 0
        val s = hashes
        val l = size
        for (i in 0..<l) {
            hash += s[i]
        }
        return hash
    }

    fun toArray(): Array<Any?> {
        return values.copyOfRange(0, size)
    }

    fun <T> toArray(array: Array<T>): Array<T> {
        val result = MiscUtils.resizeArray(size, array)
        @Suppress("UNCHECKED_CAST")
        values.copyInto(result as Array<Any?>, 0, 0, size)
        return result
    }

    override fun toString(): String {
        if (isEmpty()) return "{}"
        val buffer = StringBuilder(size * 14).apply { append('{') }
        for (i in 0..<size) {
            if (i > 0) buffer.append(", ")
            val e = values[i]
            // Prints a self-reference as a marker instead of recursing into this set's own
            // toString.
            if (e !== this) buffer.append(e) else buffer.append("(this Set)")
        }
        buffer.append('}')
        return buffer.toString()
    }
}
