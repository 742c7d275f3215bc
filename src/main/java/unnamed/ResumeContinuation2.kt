/*
 * invokeSuspend stores the incoming result, sets the top bit of label while keeping its lower
 * bits, and calls sendPending again with this object. stateHolder keeps a HoverEnter value across
 * the suspension.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl
import androidx.compose.foundation.interaction.HoverInteraction.Enter as HoverEnter

// Continuation of PendingRequestHandler.sendPending.
class ResumeContinuation2(
    val owner: PendingRequestHandler,
    continuation: ContinuationImpl?
) : ContinuationImpl(continuation) {

    var stateHolder: HoverEnter? = null

    var result: Result<Any?> = Result.success(null)

    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = this.label or Int.MIN_VALUE
        return (owner::sendPending as Function1<Any?, Any?>)(this)
    }
}
