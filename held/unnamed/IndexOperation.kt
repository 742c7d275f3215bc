/*
 * Both paths fetch the item list again from the state's itemProvider on each call and cast it to
 * ItemSlot.
 */
package unnamed

import kotlinx.coroutines.launch

/** Kind 0 finds the index of a key (-1 if absent); any other kind scrolls to the given index. */
class IndexOperation(private val state: ScrollableListNode, private val kind: Byte) :
    (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        var scroll = p1
        when (kind) {
            0 -> {
                val key = scroll
                val intervals = state.itemProvider.invoke() as ItemSlot
                val n = intervals.itemCount()
                // Linear search with ==, so if keys repeat, the first matching index wins.
                for (i in 0..<n) { if (intervals.keyAt(i) == key) return i }
                return -1
            }
            else -> {
                val index = scroll as Int
                val intervals = state.itemProvider.invoke() as ItemSlot
                // Bounds are half-open: with 5 items, indexes 0 to 4 pass, while 5 or -1 go to
                // Preconditions.fail.
                if (index < 0 || index >= intervals.itemCount()) {
                    Preconditions.fail("Can't scroll to index $index, it is out of bounds [0, ${intervals.itemCount()})")
                }
                // The scroll runs later in the launched TrendingRequest, and true comes back
                // without waiting for it.
                state.coroutineScope.launch(block = TrendingRequest(state, index))
                return true
            }
        }
    }
}
