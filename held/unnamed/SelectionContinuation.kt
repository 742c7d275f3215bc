/*
 * Keeps the selection, selected item and label of a suspended CardFlow.handleRequest call; on
 * resumption it stores the result, sets the sign bit of labelBits and re-enters handleRequest with
 * itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class SelectionContinuation(
    val owner: CardFlow,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {

    var selection: RequestHolder? = null
    var selectedItem: PressEnter? = null
    var resumeValue: Any? = null
    var labelBits: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        resumeValue = result.value
        labelBits = labelBits or Int.MIN_VALUE
        return owner.handleRequest(null, this)
    }
}
