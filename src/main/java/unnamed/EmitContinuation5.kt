@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.flow.FlowCollector as PodcastFlowMapper

// Continuation of [PodcastFlowMapper.emit]: `result` holds the resume value, `label` is the resumption
// point OR'd with the MIN_VALUE flag, and the `spilled*` fields carry locals across suspension.
internal class EmitContinuation5(
    flow: PodcastFlowMapper<Any?>,
    continuation: Continuation<Any?>
) : ContinuationImpl(continuation) {
    val flow: PodcastFlowMapper<Any?> = flow

    var spilledA: Any? = null

    var result: Any? = null

    var label: Int = 0

    var spilledB: Any? = null

    var spilledC: Any? = null

    var spilledD: Any? = null

    // Re-enters emit with this continuation so it resumes at the saved label.
    override fun invokeSuspend(value: Result<Any?>): Any? {
        this@EmitContinuation5.result = value.value

        // The MIN_VALUE bit tells emit this is a resumption, so it reads result and the spilled
        // fields instead of starting over.
        this@EmitContinuation5.label = this@EmitContinuation5.label or Int.MIN_VALUE

        @Suppress("UNCHECKED_CAST")
        val emit = PodcastFlowMapper<Any?>::emit as (PodcastFlowMapper<Any?>, Any?, Continuation<Any?>) -> Any?
        return emit(this@EmitContinuation5.flow, null, this@EmitContinuation5)
    }
}
