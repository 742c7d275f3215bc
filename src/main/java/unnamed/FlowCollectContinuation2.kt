/*
 * Holds the resume state of a suspended collect call. invokeSuspend stores the result and sets
 * label's sign bit to mark a resume, then calls collect again with this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.flow.Flow as Flow3

class FlowCollectContinuation2(
    val collector: Flow3<Any?>,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Any? = null

    var label: Int = 0

    /**
     * Slots for values kept across the suspension.
     */
    var firstSaved: Any? = null
    var secondSaved: Any? = null
    var thirdSaved: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        label = label or Integer.MIN_VALUE
        return (collector::collect as Function2<Any?, Any?, Any?>)(null, this)
    }
}
