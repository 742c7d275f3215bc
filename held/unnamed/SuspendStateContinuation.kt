/*
 * Each resumption stores the incoming result, sets the sign bit of stateBits and calls
 * refreshPeers again with this same object. Because the object is passed back each time, the saved
 * list, arguments, mutex and result reference stay available to refreshPeers on every call.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Mutex

// Continuation state for LinkSessionManager.refreshPeers; fields keep values across suspension points.
class SuspendStateContinuation(
    val owner: LinkSessionManager,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {

    var savedValue:    Any? = null
    var pendingItems:  List<*>? = null
    var savedArg1:     Any? = null
    var savedArg2:     Any? = null
    var savedState:    Any? = null
    var resultRef:     Ref.ObjectRef<*>? = null
    var mutex:         Mutex? = null
    var suspendResult: Result<Any?> = Result.success(null)
    var stateBits:     Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        suspendResult = result
        // OR-ing in Integer.MIN_VALUE sets only the top bit, so the lower bits stay as
        // refreshPeers left them.
        stateBits = stateBits or Integer.MIN_VALUE
        return owner.refreshPeers(this)
    }
}
