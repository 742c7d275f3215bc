@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class FlowCollectContinuation2(
    val collector: Flow3,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Any? = null

    var label: Int = 0

    var firstSaved: Any? = null
    var secondSaved: Any? = null
    var thirdSaved: Any? = null

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // The sign bit in label tells collect that this continuation is resuming rather than
        // starting a new call.
        label = label or Integer.MIN_VALUE
        return collector.collect(null, this)
    }
}
