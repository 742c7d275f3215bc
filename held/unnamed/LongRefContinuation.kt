/*
 * Holds the state for resuming ApiClient.read. Each resume stores the raw outcome, which may be a
 * failure wrapper rather than a plain value, marks label, and calls read again with this object as
 * its continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref

class LongRefContinuation(
    val reader: ApiClient,
    impl: ContinuationImpl?,
) : ContinuationImpl(impl) {

    var callback: Function1<Any?, Any?>? = null
    var accumulator: Ref.LongRef? = null
    var current: Any? = null
    var index = 0
    var offset = 0
    var length = 0
    var result: Any? = null
    var label = 0

    public override fun invokeSuspend(result: kotlin.Result<Any?>): Any? {
        this.result = result.value
        // Setting the sign bit keeps the lower bits of label unchanged, so read sees both the flag
        // and the earlier number.
        label = label or Int.MIN_VALUE
        return reader.read(null, this as Continuation<Any?>)
    }
}
