@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.flow.FlowCollector as Collector

/**
 * Continuation implementation for emit state machine.
 */
class EmitContinuation3(
    val owner: Collector<Any?>,
    completion: Continuation<Any?>?
) : ContinuationImpl(
    completion
) {

    /** Input parameter for resumption. */
    var input: Result<Any?> = Result.success(null)

    /** Current state of the state machine. */
    var label: Int = 0

    /** First intermediate value. */
    var first: Any? = null

    /** Second intermediate value. */
    var second: Any? = null

    /** Third intermediate value. */
    var third: Any? = null

    /** Fourth intermediate value. */
    var fourth: Any? = null

    /**
     * The sign bit marks a resumption, so emit continues from label and reuses the saved values
     * instead of starting over.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {

        /**
         * Store the input parameter.
         */
        this.input = result

        /**
         * Update the state machine label.
         */
        this.label = this.label or Int.MIN_VALUE

        /**
         * Resume the emit operation with this continuation.
         */
        return (owner::emit as Function2<Any?, Any?, Any?>)(null, this)
    }
}
