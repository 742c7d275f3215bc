@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class EmitContinuation12(
    val flowEmitter: MappingFlowCollector,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {

    var stateOne: Any? = null
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0
    var savedCollector: Any? = null
    var stateTwo: Any? = null
    var stateThree: Any? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Setting the sign bit marks a resumption, so emit continues from the stored label instead
        // of starting over.
        label = label or Int.MIN_VALUE
        return flowEmitter.emit(null, this)
    }
}
