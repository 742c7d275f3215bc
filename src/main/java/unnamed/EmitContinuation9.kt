/*
 * Holds the suspended state of an emit call on the captured collector: four saved slots, a resume
 * label and the last result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.flow.FlowCollector as PodcastFlowMapper

internal class EmitContinuation9(
    private val `$receiver`: PodcastFlowMapper<Any?>,
    p1: Continuation<Any?>?
) : ContinuationImpl(p1) {
    var savedFirst: Any? = null
    var savedSecond: Any? = null
    var savedThird: Any? = null
    var savedFourth: Any? = null
    var label: Int = 0

    var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Setting the label's sign bit flags a resumption, and then emit runs again with this
        // continuation so the call resumes at the stored label.
        this.label = this.label or Integer.MIN_VALUE
        return (`$receiver`::emit as Function2<Any?, Any?, Any?>)(null, this)
    }
}
