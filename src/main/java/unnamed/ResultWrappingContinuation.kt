@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Continuation of PodcastRepository.searchTranscripts; ContinuationImpl is internal to the standard library.
internal class ResultWrappingContinuation(
    private val source: PodcastRepository,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var value: Any? = null
    var label = 0

    /**
     * This resumes searchTranscripts. A COROUTINE_SUSPENDED return passes through unwrapped so the
     * caller keeps waiting.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        value = result
        // The sign bit tells searchTranscripts to continue this frame instead of starting over.
        label = label or Int.MIN_VALUE
        val returned = (source::searchTranscripts as Function3<Any?, Any?, Any?, Any?>)(null, 0, this)
        // A finished call hands back the raw value, which is wrapped into a Result here.
        return if (returned === COROUTINE_SUSPENDED) returned else Result<Any?>(returned)
    }
}
