/*
 * Holds the resume state for a suspending connect call on the owner: on resume it stores the
 * result, marks the label and calls connect again with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import unnamed.DriveBackupManager as RetryWorker

class SuspendResultContinuation(
    private val owner: RetryWorker,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {

    var savedState: Any? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(resumeResult: Result<Any?>): Any? {
        this.result = resumeResult.value
        // Sets the sign bit and keeps the lower bits; for example, label 2 becomes
        // Integer.MIN_VALUE or 2.
        this.label = this.label or Integer.MIN_VALUE
        return (owner::connect as Function1<Any?, Any?>)(this)
    }
}
