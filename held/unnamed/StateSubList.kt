/*
 * Presents a window of a StateList as a MutableList: view index i maps to backing position offset
 * + i, and size counts only the window's elements. Reads and writes first check that the backing
 * list's modification count still equals expectedModCount. Each write made through this view then
 * resyncs that count and adjusts size, so only changes made elsewhere make later calls throw.
 * retainAll does not call backing's own methods: it rebuilds the whole frozen list and commits it
 * in a retry loop.
 */
package unnamed

import kotlin.jvm.internal.Ref

// A slice of a state list that stays in sync with the parent; a concurrent modification check
// catches structural changes made to the parent behind its back, just like AbstractList.subList.
class StateSubList(val backing: StateList<Any?>, val offset: Int, size: Int) :
    MutableList<Any?> {
    /**
     * Taken at construction, so any backing write that does not go through this view leaves it
     * stale.
     */
    var expectedModCount = modificationCount(backing)
    /**
     * The third constructor argument is an end index, not a length: StateSubList(backing, 2, 5)
     * covers backing indices 2, 3 and 4 and has size 3.
     */
    override var size: Int = size - offset

    fun validateModification() {
        if (modificationCount(backing) == expectedModCount) {
            return
        }
        throwConcurrentModification()
    }

    override fun add(element: Any?): Boolean {
        validateModification()
        // offset + size is the slot just past the window's last element, so the new element lands
        // at the view's end.
        backing.add(offset + size, element)
        // Size grows and the count is resynced, so this view's own write does not make the next
        // check throw.
        size++
        expectedModCount = modificationCount(backing)
        return true
    }

    override fun add(index: Int, element: Any?) {
        validateModification()
        backing.add(offset + index, element)
        size++
        expectedModCount = modificationCount(backing)
    }

    override fun addAll(index: Int, elements: Collection<Any?>): Boolean {
        validateModification()
        val added = backing.addAll(index + offset, elements)
        if (added) {
            // Size and count change only when backing reports a change, and size then grows by the
            // full collection size.
            size = elements.size + size
            expectedModCount = modificationCount(backing)
        }
        return added
    }

    override fun addAll(elements: Collection<Any?>): Boolean {
        return addAll(size, elements)
    }

    override fun clear() {
        // An empty view returns at once, without even checking for concurrent modification.
        if (size > 0) {
            validateModification()
            backing.removeRange(offset, size + offset)
            size = 0
            expectedModCount = modificationCount(backing)
        }
    }

    override fun contains(element: Any?): Boolean {
        return indexOf(element) >= 0
    }

    override fun containsAll(elements: Collection<Any?>): Boolean {
        return elements.all { contains(it) }
    }

    override fun get(index: Int): Any? {
        validateModification()
        // Bounds are checked against the window size, so an index past the window fails even when
        // backing has an element there.
        checkIndex(index, size)
        return backing[offset + index]
    }

    override fun indexOf(element: Any?): Int {
        validateModification()
        // Scans backing positions offset until offset + size and converts a hit back to a view
        // index: with offset 2 and a match at backing index 4, the result is 2.
        for (i in offset until (size + offset)) {
            if (element == backing[i]) {
                return i - offset
            }
        }
        return -1
    }

    override fun isEmpty(): Boolean {
        return size == 0
    }

    override fun iterator(): MutableIterator<Any?> {
        return listIterator(0)
    }

    override fun lastIndexOf(element: Any?): Int {
        validateModification()
        for (i in (size + offset - 1) downTo offset) {
            if (element == backing[i]) {
                return i - offset
            }
        }
        return -1
    }

    override fun listIterator(): MutableListIterator<Any?> {
        return listIterator(0)
    }

    override fun listIterator(index: Int): MutableListIterator<Any?> {
        validateModification()
        val current = Ref.IntRef()
        // The shared cursor starts one before index, and the iterator is handed this view rather
        // than backing.
        current.element = index - 1
        return StateListIterator(current, this)
    }

    override fun remove(element: Any?): Boolean {
        val i = indexOf(element)
        if (i >= 0) {
            removeAt(i)
            return true
        }
        return false
    }

    override fun removeAt(index: Int): Any? {
        validateModification()
        val removed = backing.removeAt(offset + index)
        size--
        expectedModCount = modificationCount(backing)
        return removed
    }

    override fun removeAll(elements: Collection<Any?>): Boolean {
        var removed = false
        for (element in elements) {
            // remove runs first so the || never skips it, and each element of the collection
            // removes at most its first occurrence.
            removed = remove(element) || removed
        }
        return removed
    }

    override fun retainAll(elements: Collection<Any?>): Boolean {
        validateModification()
        val parent = backing
        val start = offset
        val end = size + start
        val oldSize = parent.size
        var committed: Boolean
        do {
            val modification: Int
            val current: FrozenList<Any?>
            // The modification stamp and the frozen list are read together under stateListLock, so
            // the commit below can detect a write that came in between.
            synchronized(stateListLock) {
                val record = readableRecord(parent.firstRecord)
                modification = record.modification
                current = record.list
            }
            val builder = current.builder()
            builder.subList(start, end).retainAll(elements)
            val updated = builder.build()
            // If the rebuilt list equals the current one, nothing is committed and the method ends
            // up returning false.
            if (updated == current) {
                break
            }
            val snapshot = synchronized(snapshotLock) {
                val active = currentSnapshot()
                // tryCommit is given the stamp read above; when it fails, the loop rereads the
                // record and tries again.
                committed = tryCommit(writableRecord(parent.firstRecord, parent, active), modification, updated, true)
                active
            }
            notifyWrite(snapshot, parent)
        } while (!committed)
        // The removed count comes from the parent's size change: a window of 5 that drops 2
        // shrinks parent by 2 and leaves size 3.
        val removed = oldSize - parent.size
        if (removed > 0) {
            expectedModCount = modificationCount(backing)
            size -= removed
        }
        return removed > 0
    }

    override fun set(index: Int, element: Any?): Any? {
        // Here bounds are checked before the modification check, the reverse of get.
        checkIndex(index, size)
        validateModification()
        val old = backing.set(index + offset, element)
        expectedModCount = modificationCount(backing)
        return old
    }

    override fun subList(fromIndex: Int, toIndex: Int): MutableList<Any?> {
        if (fromIndex < 0 || fromIndex > toIndex || toIndex > size) {
            throwIllegalArgument("fromIndex or toIndex are out of bounds")
        }
        validateModification()
        // Offsets stack: on a view with offset 2, subList(1, 3) yields StateSubList(backing, 3,
        // 5), which has size 2.
        return StateSubList(backing, fromIndex + offset, toIndex + offset)
    }
}
