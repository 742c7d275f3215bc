/*
 * Holds the suspension state for RetryingLoader.load. Each resume stores the result, sets the sign
 * bit of label, and re-enters load with this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class RetryContinuation(
    private val owner: RetryingLoader,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0
    public override fun invokeSuspend(output: Result<Any?>): Any? {
        this.result = output
        this.label = this.label or Int.MIN_VALUE
        return owner.load(this)
    }
}
