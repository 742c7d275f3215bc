/*
 * Holds the suspended state of a collect call on the captured flow: three saved slots, a resume
 * label and the last result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.flow.Flow as Flow3

internal class CollectContinuation7(
    private val `$receiver`: Flow3<Any?>,
    p1: Continuation<Any?>?
) : ContinuationImpl(p1) {
    var savedFirst: Any? = null
    var savedSecond: Any? = null
    var savedThird: Any? = null
    var label: Int = 0

    var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Setting the sign bit marks a resumption, and then collect is entered again with this
        // continuation so it continues from the label.
        this.label = this.label or Integer.MIN_VALUE
        return (`$receiver`::collect as Function2<Any?, Any?, Any?>)(null, this)
    }
}
