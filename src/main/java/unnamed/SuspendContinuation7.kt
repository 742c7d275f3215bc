@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Continuation of [DriveBackupManager.fetchToken]; the high bit of [label] marks a resumed call.
internal class SuspendContinuation7(val owner: DriveBackupManager, completion: Continuation<Any?>?) :
    ContinuationImpl(completion) {
    var result: Any? = null
    var label = 0
    /**
     * Stores the resumed result and calls fetchToken again with this same frame, so it carries on
     * from the saved label.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        label = label or Int.MIN_VALUE
        return (owner::fetchToken as Function1<Any?, Any?>)(this)
    }
}
