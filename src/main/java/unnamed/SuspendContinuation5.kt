/*
 * Holds the suspended state of loadBreak on the captured repository: three saved slots, a resume
 * label and the last result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SuspendContinuation5(
    private val `$receiver`: BreakRepository,
    p1: Continuation<Any?>?
) : ContinuationImpl(p1) {
    var savedFirst: Any? = null
    var savedSecond: Any? = null
    var savedThird: Any? = null
    var label: Int = 0

    var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Setting the sign bit marks a resumption, after which loadBreak runs again with this
        // continuation to continue at the label.
        this.label = this.label or Integer.MIN_VALUE
        return (`$receiver`::loadBreak as Function1<Any?, Any?>)(this)
    }
}
