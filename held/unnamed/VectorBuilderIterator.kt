/*
 * Mutable list iterator over a TrieVectorBuilder. Elements held in the trie are read through a
 * TriePathIterator, and elements past the trie come from the tail buffer. Every call first checks
 * the builder's mod count. Each of add, remove and set writes through to the builder, re-reads the
 * size and mod count, and rebuilds the trie iterator. lastIndex records the last element returned,
 * so remove and set need a next or previous since the last add or remove.
 */
package unnamed

internal class VectorBuilderIterator<T>(
    private val vector: TrieVectorBuilder<T>,
    index: Int
) : IndexedListIterator<T>(index, vector.size), MutableListIterator<T> {
    private var trieIterator: TriePathIterator<T>? = null
    private var expectedModCount = vector.getModCount()
    private var lastIndex = -1

    init {
        resetTrieIterator()
    }

    private fun checkForComodification() {
        if (expectedModCount != vector.getModCount()) {
            Logger3.throwConcurrentModification()
        }
    }

    override fun add(element: T) {
        checkForComodification()
        vector.add(index, element)
        index += 1
        size = vector.size
        expectedModCount = vector.getModCount()
        lastIndex = -1
        resetTrieIterator()
    }

    // Points the trie iterator at the current index; elements past the trie are read from the tail.
    private fun resetTrieIterator() {
        val root = vector.root
        if (root == null) {
            trieIterator = null
            return
        }
        // Counts the elements stored in the trie, in whole 32-element leaves. For example, size 70
        // gives 69 with the low five bits cleared, which is 64, leaving 6 elements in the tail.
        val rootSize = (vector.size - 1) and 0x1F.inv()
        val index = index.coerceAtMost(rootSize)
        // Each trie level uses 5 bits of shift, so rootShift 5 gives a height of 2.
        val height = (vector.rootShift / 5) + 1
        val it = trieIterator
        if (it == null) {
            trieIterator = TriePathIterator(root, index, rootSize, height)
        } else {
            it.index = index
            it.size = rootSize
            it.height = height
            if (it.path.size < height) {
                it.path = arrayOfNulls(height)
            }
            it.path[0] = root
            // At the end of the trie, the path is filled for the last trie element and marked as
            // the right edge, so that previous still works.
            val rootShift = if (index == rootSize) 1 else 0
            it.isInRightEdge = rootShift == 1
            it.fillPath(index - rootShift, 1)
        }
    }

    override fun next(): T {
        checkForComodification()
        if (!hasNext()) {
            Logger3.throwNoSuchElement()
        }
        lastIndex = index
        val it = trieIterator
        return if (it == null) {
            val vector = vector.tail
            val i = index++
            vector[i]
        } else {
            if (it.hasNext()) {
                index++
                it.next()
            } else {
                val vector = vector.tail
                // Subtracting the trie size gives the tail offset; for example, index 66 with trie
                // size 64 reads tail[2].
                val i = index++ - it.size
                vector[i]
            }
        }
    }

    override fun previous(): T {
        checkForComodification()
        if (!hasPrevious()) {
            Logger3.throwNoSuchElement()
        }
        lastIndex = index - 1
        val it = trieIterator
        if (it == null) {
            val vector = vector.tail
            return vector[--index]
        }
        val bufferIndex = it.size
        // An index above the trie size means the previous element is still in the tail.
        return if (index > bufferIndex) {
            val vector = vector.tail
            vector[--index - bufferIndex]
        } else {
            index--
            it.previous()
        }
    }

    override fun remove() {
        checkForComodification()
        val li = lastIndex
        if (li == -1) {
            StateErrors.throwIllegalState()
        }
        vector.removeAt(li)
        // After next, the removed element sits before the cursor, so the cursor moves back. After
        // previous, li equals index and the cursor stays put.
        if (li < index) index = li
        size = vector.size
        expectedModCount = vector.getModCount()
        lastIndex = -1
        resetTrieIterator()
    }

    override fun set(element: T) {
        checkForComodification()
        val li = lastIndex
        if (li == -1) {
            StateErrors.throwIllegalState()
        }
        vector[li] = element
        // The count is re-read after the write, so this iterator's own set does not fail the next
        // comodification check.
        expectedModCount = vector.getModCount()
        resetTrieIterator()
    }
}
