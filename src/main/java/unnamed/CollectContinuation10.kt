/*
 * Holds the state for resuming a collect call on the stored flow. Each resume stores the raw
 * outcome, sets the sign bit of label, and calls collect again with this object as the
 * continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.flow.Flow as Collectable

class CollectContinuation10(
    val flow: Collectable<Any?>,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {

    var result: Any? = null
    var label = 0

    var first: Any? = null
    var second: Any? = null
    var third: Any? = null

    public override fun invokeSuspend(result: kotlin.Result<Any?>): Any? {
        this.result = result.value
        label = label or Int.MIN_VALUE
        // The bound reference is cast to a two-argument function, with null passed first and this
        // continuation second.
        return (flow::collect as Function2<Any?, Any?, Any?>)(null as Any?, this as Continuation<Any?>)
    }
}
