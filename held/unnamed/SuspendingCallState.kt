/*
 * Keeps state for a call suspended in HostDispatcher.dispatch; on resume it stores the result,
 * sets label's sign bit and re-enters dispatch with a null first argument and this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class SuspendingCallState(
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    @JvmField
    var owner: Host? = null
    @JvmField
    var result: Any? = null
    @JvmField
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        this.label = label or Int.MIN_VALUE
        return HostDispatcher.dispatch(null, this)
    }
}
