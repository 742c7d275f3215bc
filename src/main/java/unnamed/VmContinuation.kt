/*
 * Resumes a suspended mergeTrack call. It stores the incoming result in input, sets the sign bit
 * of stateBits, then calls mergeTrack on loader with a null argument and itself, returning its
 * result unchanged.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")
package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class VmContinuation(
    val loader: TrackRepository,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {
    var firstValue: Any? = null
    var secondValue: Any? = null
    var thirdValue: Any? = null
    var input: Any? = null
    var stateBits: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.input = result.value
        this.stateBits = this.stateBits or Int.MIN_VALUE
        return (TrackRepository::mergeTrack as Function3<Any?, Any?, Any?, Any?>)(loader, null, this)
    }
}
