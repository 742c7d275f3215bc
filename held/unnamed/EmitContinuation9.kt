package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class EmitContinuation9(
    private val `$receiver`: PodcastFlowMapper,
    p1: Continuation<Any?>?
) : ContinuationImpl(p1) {
    var savedFirst: Any? = null
    var savedSecond: Any? = null
    var savedThird: Any? = null
    var savedFourth: Any? = null
    var label: Int = 0

    var result: Any? = null

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // The sign bit marks a resume, so emit reuses this frame and its saved slots instead of
        // starting over.
        this.label = this.label or Integer.MIN_VALUE
        return `$receiver`.emit(null, this)
    }
}
