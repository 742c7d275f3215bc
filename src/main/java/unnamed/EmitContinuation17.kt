/*
 * Holds the suspended state of a call to a collector's emit: the last resume result, a label and
 * four spilled locals. When resumed, it stores the result, sets the top bit of the label, and
 * re-enters emit with a null value and itself as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.flow.FlowCollector as EmittingCollector

class EmitContinuation17(
    @JvmField val collector: EmittingCollector<Any?>,
    continuation: Continuation<Any?>?
): ContinuationImpl(continuation) {

    @JvmField var result: Any? = null
    @JvmField var label = 0
    @JvmField var spilledFirst: Any? = null
    @JvmField var spilledSecond: Any? = null
    @JvmField var spilledThird: Any? = null
    @JvmField var spilledFourth: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // The set sign bit tells the re-entered method that this call is a resumption rather than
        // a fresh call.
        label = label or Int.MIN_VALUE
        return (collector::emit as Function2<Any?, Any?, Any?>)(
            null,
            this
        )
    }
}
