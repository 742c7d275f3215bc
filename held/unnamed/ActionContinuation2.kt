/*
 * Carries the saved values and label of a suspended AddItemChange.perform call; on resumption it
 * records the result, sets the sign bit of labelBits and re-enters perform with this continuation
 * as its last argument.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class ActionContinuation2(
    val owner: AddItemChange,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {

    var firstValue: Any? = null
    var secondValue: Any? = null
    var thirdValue: Any? = null
    var fourthValue: Any? = null
    var fifthValue: Any? = null
    var sixthValue: Any? = null
    var argument: Any? = null
    var labelBits: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        argument = result.value
        labelBits = labelBits or Int.MIN_VALUE
        return owner.perform(null, null, 0, this)
    }
}
