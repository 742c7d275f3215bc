/*
 * Keeps the track, key, fetch state, progress signal and saved values of a suspended
 * AudioFetcher.fetchTrack call; on resumption it stores the result, sets the sign bit of labelBits
 * and re-enters fetchTrack.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref.IntRef as LockedSignal

class FetchContinuation4(
    val owner: AudioFetcher,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {

    var fetchSource: Track? = null
    var fetchKey: String? = null
    var firstValue: Any? = null
    var fetchState: FetchState? = null
    var progress: LockedSignal? = null
    var secondValue: Any? = null
    var thirdValue: Any? = null
    var savedLong: Long = 0L
    var resumeValue: Any? = null
    var labelBits: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        resumeValue = result.value
        labelBits = labelBits or Int.MIN_VALUE
        // fetchTrack is reached through a bound reference cast to Function2, with null first and
        // this continuation second.
        return (owner::fetchTrack as Function2<Any?, Any?, Any?>)(null, this)
    }
}
