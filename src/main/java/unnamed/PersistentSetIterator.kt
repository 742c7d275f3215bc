/*
 * Iteration starts at nextKey and follows each element's ElementLinks.next. index counts the
 * returned elements against map.size, so iteration ends without reading past the last link. A key
 * missing from the map throws ConcurrentModificationException.
 */
package unnamed

import java.util.ConcurrentModificationException

/** Walks a persistent set in insertion order by following each element's link to the next one. */
class PersistentSetIterator<E>(
    @JvmField val map: Map<E, ElementLinks>,
    @JvmField var nextKey: Any?
) : Iterator<E> {

    @JvmField
    var index = 0

    override fun hasNext(): Boolean = index < map.size

    @Suppress("UNCHECKED_CAST")
    override fun next(): E {
        if (hasNext()) {
            val key = nextKey
            index++
            val entry = map[key as E]
            if (entry != null) {
                nextKey = entry.next
            } else {
                throw ConcurrentModificationException("Hash code of an element ($key) has changed after it was added to the persistent set.")
            }
            return key
        }
        Logger2.noSuchElement()
        return null as E
    }
}
