@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl
import unnamed.PodcastRepository as Downloader2

/**
 * Continuation implementation for coroutine state machine.
 */
class CallContinuation(val owner: Downloader2, completion: ContinuationImpl) : ContinuationImpl(completion) {

    /** Value kept across a suspension point. */
    var result: Any? = null

    /** Input parameter for resumption. */
    var input: Result<Any?> = Result.success(null)

    /** Current state of the state machine. */
    var resumeState: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        input = result
        // The sign bit marks a resumption, so searchEpisodes continues from resumeState and
        // result.
        resumeState = resumeState or Int.MIN_VALUE
        // On resumption the arguments are placeholders; the saved state lives in this
        // continuation.
        val outcome = (owner::searchEpisodes as Function3<Any?, Any?, Any?, Any?>)(null, 0, this)
        if (outcome === COROUTINE_SUSPENDED) {
            return outcome
        }
        // Returns the raw value; the caller wraps it into a Result instance
        return outcome
    }
}
