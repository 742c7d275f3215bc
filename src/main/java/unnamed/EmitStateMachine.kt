// ContinuationImpl is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE", "UNCHECKED_CAST")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.flow.FlowCollector as MappingFlowCollector

internal class EmitStateMachine(
    probe: MappingFlowCollector<Any?>,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    /**
     * These fields keep emit's locals across suspensions; lastResult holds the value it resumes
     * with.
     */
    var spilledA: Any? = null
    var lastResult: Any? = null
    var stateBits = 0
    var spilledB: Any? = null
    var spilledC: Any? = null
    val collector: MappingFlowCollector<Any?> = probe
    var spilledD: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        lastResult = result.value
        // Only the sign bit is set here; the lower bits keep whatever state was stored.
        stateBits = stateBits or Int.MIN_VALUE
        // Re-enter emit with this continuation so it resumes its own state.
        return (collector::emit as (Any?, Continuation<Any?>) -> Any?)(null, this)
    }
}
