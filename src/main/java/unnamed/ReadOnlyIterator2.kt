/*
 * Walks a slice of a shared array: reset points it at a buffer, a count of valid slots and a start
 * index, and hasNext holds while index is below size, with subclasses supplying next.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.immutableMap.TrieNode as ListCollector

abstract class ReadOnlyIterator2<T> : Iterator<T> {
    var index = 0
    var size = 0
    var buffer: Array<Any?> = ListCollector.EMPTY.buffer

    fun reset(buffer: Array<Any?>, size: Int, index: Int) {
        this.buffer = buffer
        this.size = size
        this.index = index
    }

    override fun hasNext(): Boolean = index < size
}
