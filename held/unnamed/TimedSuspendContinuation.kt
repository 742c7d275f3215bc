// BaseContinuationImpl and ContinuationImpl are internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

/**
 * Continuation with slots for a session, a track, an elapsed counter and a start time, alongside
 * the last result and a label.
 */
class TimedSuspendContinuation(completion: BaseContinuationImpl?) : ContinuationImpl(completion) {
    var session: Host? = null
    var track: Track3? = null
    var elapsed: Ref.LongRef? = null
    var startMillis: Long = 0
    var result: Result<Any?> = Result.success(null)
    var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Resuming stores the result, sets the sign bit of label, and re-enters
        // Dispatcher3.runTimed with null and zero arguments plus this continuation, returning
        // whatever it returns.
        label = label or Int.MIN_VALUE
        return Dispatcher3.runTimed(null, null, null, 0, this)
    }
}
