/*
 * Holds the state of a suspended emit call on flowEmitter. The state fields keep values across
 * suspension, and invokeSuspend stores the resumed result before calling emit again with this
 * continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.flow.FlowCollector as MappingFlowCollector

class EmitContinuation12(
    val flowEmitter: MappingFlowCollector<Any?>,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {

    var stateOne: Any? = null
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0
    var savedCollector: Any? = null
    var stateTwo: Any? = null
    var stateThree: Any? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Setting bit 31 marks the label as a resume; for example, label 1 becomes Int.MIN_VALUE +
        // 1.
        label = label or Int.MIN_VALUE
        return (flowEmitter::emit as Function2<Any?, Any?, Any?>)(null, this)
    }
}
