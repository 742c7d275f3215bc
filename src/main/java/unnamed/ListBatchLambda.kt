/*
 * Scrolls the list once to item offset + index when items exist, then passes index to the callback
 * on every call.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyListState as ConfigHolder

class ListBatchLambda(
    private val items: List<String>,
    private val store: ConfigHolder,
    private val index: Int,
    private val offset: Int,
    private val callback: Function1<Int, Unit>,
) {
    /**
     * Set only after a scroll, so calls on an empty list keep checking.
     */
    private var started = false

    suspend fun invokeSuspend() {
        if (!started) {
            if (items.isNotEmpty()) {
                started = true
                store.scrollToItem(offset + index)
            }
        }
        callback(index)
    }
}
