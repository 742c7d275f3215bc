/*
 * Keeps two saved times and eight saved values of a suspended UnpluggedPlayer.loadCached call; on
 * resumption it stores the result, flags labelBits and re-enters loadCached.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class ResumeContinuation6(
    val owner: UnpluggedPlayer,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {

    var savedTimeA: Long = 0L
    var savedTimeB: Long = 0L
    var firstValue: Any? = null
    var secondValue: Any? = null
    var thirdValue: Any? = null
    var fourthValue: Any? = null
    var fifthValue: Any? = null
    var sixthValue: Any? = null
    var seventhValue: Any? = null
    var eighthValue: Any? = null
    var resumeValue: Any? = null
    var labelBits: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        resumeValue = result.value
        // The sign bit marks a resumption of the suspended call.
        labelBits = labelBits or Int.MIN_VALUE
        // loadCached is invoked through a bound reference cast to Function7, taking 0L, five nulls
        // and this continuation last.
        return (owner::loadCached as Function7<Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?>)(0L, null, null, null, null, null, this)
    }
}
