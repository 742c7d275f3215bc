/*
 * Exposes a mutable set view over a persistent hash map builder: kind 0 treats elements as map
 * entries, and any other kind treats them as keys. Reads and removals go straight to the builder,
 * so changes show in both, while adding is refused in either mode.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package unnamed

import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.immutableMap.PersistentHashMapBuilder as MutableKeyMap
import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.immutableMap.PersistentHashMapBuilderBaseIterator as ChunkedEntryIterator
import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.immutableMap.PersistentHashMapBuilderEntriesIterator as EntryIterator
import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.immutableMap.TrieNodeBaseIterator as NodeIterator
import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.immutableMap.TrieNodeKeysIterator as NodeKeyIterator

@Suppress("UNCHECKED_CAST")
class MapView2<K : Any, V : Any>(
    private val map: MutableKeyMap<K, V>,
    private val kind: Byte
) : AbstractMutableSet<Any>() {
    override val size: Int
        get() = if (kind == 0.toByte()) {
            map.size
        } else {
            map.size
        }

    override fun iterator(): MutableIterator<Any> = if (kind == 0.toByte()) {
        EntryIterator(map)
    } else {
        // Key iteration is given an array of eight key node iterators, all created before
        // iteration starts.
        ChunkedEntryIterator(map, Array<NodeIterator<K, V, K>>(8) { NodeKeyIterator() })
    }

    override fun add(element: Any): Boolean =
        if (kind == 0.toByte()) {
            val entry = element as Map.Entry<*, *>
            // The cast runs before the throw, so a non-entry element fails with ClassCastException
            // rather than UnsupportedOperationException.
            throw UnsupportedOperationException()
        } else {
            throw UnsupportedOperationException()
        }

    override fun remove(element: Any): Boolean =
        if (kind == 0.toByte()) {
            // Removes only when the key currently maps to an equal value; a non-entry element is
            // never removed.
            if (element is Map.Entry<*, *>) map.remove(element.key as K, element.value as V) else false
        } else {
            if (map.containsKey(element as K)) {
                map.remove(element)
                true
            } else {
                false
            }
        }

    override fun contains(element: Any): Boolean =
        if (kind == 0.toByte()) {
            if (element is Map.Entry<*, *>) {
                val existing = map.get(element.key as K)
                // A null lookup means the key is absent or stored with a null value, and the
                // containsKey check tells these apart; for example, entry (k, 1) against a stored
                // 2 gives false.
                if (existing != null) {
                    existing == element.value
                } else {
                    element.value == null && map.containsKey(element.key as K)
                }
            } else {
                false
            }
        } else {
            map.containsKey(element as K)
        }

    override fun clear() =
        if (kind == 0.toByte()) {
            map.clear()
        } else {
            map.clear()
        }
}
