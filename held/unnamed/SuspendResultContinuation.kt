package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class SuspendResultContinuation(
    private val owner: RetryWorker,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {

    var savedState: Any? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(resumeResult: Any?): Any? {
        this.result = resumeResult
        // Setting the sign bit of label marks this call as a resumption for connect.
        this.label = this.label or Integer.MIN_VALUE
        return owner.connect(this)
    }
}
