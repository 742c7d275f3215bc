package unnamed

// Not of the first commit: the helpers of the first commit's ArraySet (a copy of androidx.collection's
// ArraySet), written from its calls: the shared empty arrays, the slot search over the sorted hashes,
// the array a toArray(array) fills, and its iterator.

/** Helpers of [ArraySet] (its file names them ClickableModifiers, ActionDispatcher and MiscUtils). */
internal object ArraySetSupport {
    @JvmField val EMPTY_INTS = IntArray(0)
    @JvmField val EMPTY_OBJECTS = arrayOfNulls<Any?>(0)

    /**
     * The slot of [key] (whose hash is [hash]) in [set], or the inverted slot where it would go: a
     * binary search over the sorted hashes, then a walk over the neighbours with the same hash.
     */
    fun findIndex(set: ArraySet, key: Any?, hash: Int): Int {
        val n = set.size
        if (n == 0) return 0.inv()
        val hashes = set.hashes
        val values = set.values
        if (n > hashes.size) throw ConcurrentModificationException()
        var lo = 0
        var hi = n - 1
        var index = -1
        while (lo <= hi) {
            val mid = (lo + hi) ushr 1
            val midVal = hashes[mid]
            if (midVal < hash) lo = mid + 1 else if (midVal > hash) hi = mid - 1 else { index = mid; break }
        }
        if (index < 0) return lo.inv()
        if (key == values[index]) return index
        var end = index + 1
        while (end < n && hashes[end] == hash) {
            if (key == values[end]) return end
            end++
        }
        var i = index - 1
        while (i >= 0 && hashes[i] == hash) {
            if (key == values[i]) return i
            i--
        }
        return end.inv()
    }

    /** [array] when it holds [size] elements (null after the last), else a new one of its type. */
    @Suppress("UNCHECKED_CAST")
    fun <T> resizeArray(size: Int, array: Array<T>): Array<T> {
        if (array.size < size) {
            return java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<T>
        }
        if (array.size > size) (array as Array<Any?>)[size] = null
        return array
    }
}

/** The iterator of [ArraySet]: its values by slot; remove takes the slot out of the set. */
internal class ArraySetIterator(private val set: ArraySet) : IndexedIterator(set.size) {
    override fun elementAt(index: Int): Any? = set.values[index]

    override fun removeAt(index: Int) {
        set.removeAt(index)
    }
}
