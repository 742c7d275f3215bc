// ContinuationImpl and Result.value are internal to the standard library
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * On resumption it stores the result and re-enters fetchCaptions, passing itself as the
 * continuation.
 */
class SuspendingContinuation2(
    val owner: YouTubeResolver,
    impl: ContinuationImpl
) : ContinuationImpl(impl) {
    var result: Any? = null
    var state = 0
    var label: String? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Sets the sign bit of state while keeping its lower bits.
        this.state = this.state or Int.MIN_VALUE
        return (owner::fetchCaptions as Function2<Any?, Any?, Any?>)(null, this)
    }
}
