/*
 * Continuation frame for owner.emit with four saved values, the result and the label; on resume it
 * stores the result and flags the label.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.flow.FlowCollector as WiringChain

class EmitContinuation11(
    private val owner: WiringChain<Any?>,
    prev: Continuation<Any?>?,
) : ContinuationImpl(prev) {
    var state0: Any? = null
    var state1: Any? = null
    var state2: Any? = null
    var state3: Any? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(value: Result<Any?>): Any? {
        // Raw result, so a failure still reaches the owner's state machine.
        this.result = value.value
        this.label = this.label or Int.MIN_VALUE
        // Calls emit again through a function reference, with null as the value and this frame as
        // the continuation.
        return (owner::emit as Function2<Any?, Any?, Any?>)(null, this)
    }
}
