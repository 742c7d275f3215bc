/*
 * Read-only key view of a KeyMap: contains and size defer to backingMap, and iteration uses a
 * KeyIterator over backingMap starting from rootKey; EMPTY wraps KeyMap.EMPTY.
 */
package unnamed

import kotlin.collections.AbstractSet

public class MapKeySet(
    val rootKey: Any?,
    val rootValue: Any?,
    val backingMap: KeyMap,
) : AbstractSet<Any?>() {

    override fun contains(element: Any?): Boolean {
        return backingMap.containsKey(element)
    }

    override val size: Int get() = backingMap.size

    override fun iterator(): Iterator<Any?> {
        return KeyIterator(backingMap, rootKey)
    }

    companion object {
        @JvmField
        val EMPTY = MapKeySet(IndexArrangement.NONE, IndexArrangement.NONE, KeyMap.EMPTY)
    }
}
