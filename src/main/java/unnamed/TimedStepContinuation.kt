// ContinuationImpl is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

/**
 * Continuation used while PlaylistSync.insertItems is suspended; its fields keep that call's
 * values across suspensions.
 */
internal class TimedStepContinuation(
    val probe: PlaylistSync,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {
    var spilledA: Any? = null
    var spilledB: Any? = null
    var spilledC: Any? = null
    var spilledD: Any? = null
    var spilledE: Any? = null
    var retryCounter: Ref.IntRef? = null
    var delayMillis = 0L
    var elapsedMillis = 0L
    var lastResult: Any? = null
    var stateBits = 0

    /**
     * Stores the resumed value and sets the sign bit of stateBits, then calls insertItems with
     * zero and null arguments and this continuation.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        lastResult = result.value
        stateBits = stateBits or Int.MIN_VALUE
        // Re-enter insertItems with this continuation so it resumes its own state.
        return (probe::insertItems as (Long, Any?, Long, Continuation<Any?>) -> Any?)(0L, null, 0L, this)
    }
}
