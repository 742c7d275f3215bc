/*
 * Holds the resume data of a suspending call on CommandCollector. When resumed, it stores the
 * incoming result, flags resumeState and calls handleEvent again with itself as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class AwaitResultContinuation(
    val owner: CommandCollector,
    completion: Continuation<Any?>?
) : ContinuationImpl(
    completion
) {

    var result: Any? = null
    var source: ChatStore2? = null
    var timeout: Double? = null
    var rawInput: Result<Any?> = Result.success(null)

    var resumeState: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {

        this.rawInput = result
        // ORing in Int.MIN_VALUE sets only the sign bit, so the low bits that hold the resume
        // point stay unchanged.
        this.resumeState = this.resumeState or Int.MIN_VALUE

        return owner.handleEvent(null, this)
    }
}
