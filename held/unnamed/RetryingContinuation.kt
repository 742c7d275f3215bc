/*
 * Holds the state for resuming getPendingFuture on the SfxPlayback companion: when resumed it
 * stores the result, sets the top bit of label and calls getPendingFuture again, passing itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class RetryingContinuation(
    @JvmField val `this$0`: SfxPlayback.Companion,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {
    var `L$0`: Any? = null
    var `L$1`: Any? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        this.result = `$result`.value
        this.label = this.label or Int.MIN_VALUE
        return `this$0`.getPendingFuture(null, this)
    }
}
