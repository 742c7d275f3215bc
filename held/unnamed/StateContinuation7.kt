/*
 * Holds the suspended state of owner.invokeImpl: resuming stores the result, sets the sign bit of
 * label and calls invokeImpl again with this same frame.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class StateContinuation7(
    val owner: StateContinuation,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    var savedOwner: StateContinuation? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        label = label or Int.MIN_VALUE
        return owner.invokeImpl(this)
    }
}
