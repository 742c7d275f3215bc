package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class CollectContinuation7(
    private val `$receiver`: Flow3,
    p1: Continuation<Any?>?
) : ContinuationImpl(p1) {
    var savedFirst: Any? = null
    var savedSecond: Any? = null
    var savedThird: Any? = null
    var label: Int = 0

    var result: Any? = null

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // Setting the sign bit lets collect recognise a resume and pick up from label and the
        // saved slots.
        this.label = this.label or Integer.MIN_VALUE
        return `$receiver`.collect(null, this)
    }
}
