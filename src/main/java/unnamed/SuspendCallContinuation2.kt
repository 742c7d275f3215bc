/*
 * Continuation frame for owner.revokeAccess with two saved values, the result and the label; on
 * resume it stores the result and flags the label.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class SuspendCallContinuation2(
    private val owner: GoogleDriveAuth,
    prev: ContinuationImpl?,
) : ContinuationImpl(prev) {
    var label: Int = 0
    var state0: Any? = null
    var state1: Any? = null
    var result: Any? = null

    override fun invokeSuspend(value: Result<Any?>): Any? {
        // Raw result, so a failure still reaches the owner's state machine.
        this.result = value.value
        this.label = this.label or Int.MIN_VALUE
        // Re-enters revokeAccess with a null first argument and this frame as the continuation.
        return (owner::revokeAccess as Function2<Any?, Any?, Any?>)(null, this)
    }
}
