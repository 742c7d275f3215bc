/*
 * Holds the suspension state of an emit call on the wrapped collector, keeping three values, the
 * collected value, result and label. invokeSuspend stores the result, sets label's sign bit and
 * re-enters emit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.flow.FlowCollector as MapCollectionView

class FlowEmitContinuation(
    private val owner: MapCollectionView<Any?>,
    completion: Continuation<Any?>,
) : ContinuationImpl(completion) {
    var firstValue: Any? = null
    var result: Any? = null
    var label: Int = 0
    var collectedValue: Any? = null
    var secondValue: Any? = null
    var thirdValue: Any? = null

    override fun invokeSuspend(outcome: Result<Any?>): Any? {
        result = outcome.value
        label = label or Int.MIN_VALUE
        // Calls emit through a two-argument function reference, passing a null value and this
        // continuation as the second argument.
        return (owner::emit as Function2<Any?, Any?, Any?>)(null, this)
    }
}
