/*
 * Stores the paused state of ItemEmitter.emitItems (the list, cursor, index range and result) and
 * calls that method again with itself when resumed.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

// Continuation of ItemEmitter.emitItems; ContinuationImpl is internal to the standard library.
internal class ListContinuation(
    private val source: ItemEmitter,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {
    var items: List<*>? = null
    var cursor: Item? = null
    var firstIndex = 0
    var lastIndex = 0
    var result: Any? = null
    var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets the top bit while keeping the lower bits that hold the resume point.
        label = label or Int.MIN_VALUE
        return source.emitItems(this)
    }
}
