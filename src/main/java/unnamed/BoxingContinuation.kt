/*
 * Resumes a suspended readTranscript call. It stores the incoming result in input, sets the sign
 * bit of stateBits while keeping the other bits, then calls fetcher's readTranscript with null and
 * itself, wrapping any value that did not suspend in Result.success.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")
package unnamed

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

class BoxingContinuation(
    val fetcher: PodcastRepository,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {
    var firstValue: Any? = null
    var input: Any? = null
    var stateBits: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.input = result.value
        this.stateBits = this.stateBits or Int.MIN_VALUE
        val value = (fetcher::readTranscript as Function2<Any?, Any?, Any?>)(null, this)
        return if (value === COROUTINE_SUSPENDED) value else Result.success(value)
    }
}
