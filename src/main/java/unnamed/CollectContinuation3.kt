/*
 * Holds the suspension state for collecting the flow. On resume it stores the raw value of the
 * result, sets the sign bit of label, and calls the flow's collect again with a null collector and
 * itself as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.flow.Flow as MappedFlow

internal class CollectContinuation3(
    private val flow: MappedFlow<Any?>,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0
    var stateOne: Any? = null
    var stateTwo: Any? = null
    var stateThree: Any? = null

    public override fun invokeSuspend(value: Result<Any?>): Any? {
        this.result = value.value
        this.label = this.label or Int.MIN_VALUE
        return (flow::collect as Function2<Any?, Any?, Any?>)(null, this)
    }
}
