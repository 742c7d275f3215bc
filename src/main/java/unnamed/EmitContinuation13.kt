/*
 * Holds the state for resuming an emit call on the stored collector. On resume it keeps the raw
 * outcome, which may be a failure wrapper, marks label, and calls emit again.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.flow.FlowCollector as MappingFlowCollector

class EmitContinuation13(
    val collector: MappingFlowCollector<Any?>,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {

    var item: Any? = null
    var result: Any? = null
    var label = 0

    var first: Any? = null
    var second: Any? = null
    var third: Any? = null

    public override fun invokeSuspend(result: kotlin.Result<Any?>): Any? {
        this.result = result.value
        label = label or Int.MIN_VALUE
        // The bound emit reference is cast to a two-argument function, taking null and then this
        // continuation.
        return (collector::emit as Function2<Any?, Any?, Any?>)(null as Any?, this as Continuation<Any?>)
    }
}
