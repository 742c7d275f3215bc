@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class EmitContinuation13(
    val collector: MappingFlowCollector,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {

    var item: Any? = null
    var result: Any? = null
    var label = 0

    var first: Any? = null
    var second: Any? = null
    var third: Any? = null

    public override fun invokeSuspend(result: kotlin.Result<Any?>): Any? {
        this.result = result.value
        // Setting the sign bit marks this frame as resuming, so emit continues from label with the
        // saved fields.
        label = label or Int.MIN_VALUE
        return collector.emit(null as Any?, this as Continuation<Any?>)
    }
}
