/*
 * Holds the suspended state of buildConstraints on the captured scheduler: a saved
 * ConfigurableHolder, a resume label and the last result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SenderContinuation(
    private val `$receiver`: EnrichmentScheduler,
    p1: Continuation<Any?>?
) : ContinuationImpl(p1) {
    var savedCursor: ConfigurableHolder? = null
    var label: Int = 0

    var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // The sign bit flags a resumption, and buildConstraints is then called again with this
        // continuation.
        this.label = this.label or Integer.MIN_VALUE
        return (`$receiver`::buildConstraints as Function1<Any?, Any?>)(this)
    }
}
