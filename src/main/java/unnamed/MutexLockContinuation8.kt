/*
 * Keeps `LinkSessionManager.onIncoming`'s locals (the mutex, its owner, a pending value) across
 * suspension. On resumption, `invokeSuspend` records the result and re-enters `onIncoming` with
 * this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.sync.Mutex

class MutexLockContinuation8(
    private val service: LinkSessionManager,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var pendingValue: Any? = null
    var mutex: Mutex? = null
    var lockOwner: Any? = null
    var resultValue: Any? = null
    var stateFlags: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        resultValue = result.value
        // Sets the top bit, then passes null as the event so `onIncoming` resumes from these
        // fields.
        stateFlags = stateFlags or (1 shl 31)
        return (service::onIncoming as Function2<Any?, Any?, Any?>)(null, this)
    }
}
