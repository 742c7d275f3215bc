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

    override fun invokeSuspend(result: Any?): Any? {
        this.input = result
        // The sign bit marks this as a resumed call before readTranscript is re-entered.
        this.stateBits = this.stateBits or Int.MIN_VALUE
        val value = fetcher.readTranscript(null, this)
        // The suspension marker passes through as is. A finished value is wrapped in
        // Result.success.
        return if (value === COROUTINE_SUSPENDED) value else Result.success(value)
    }
}
