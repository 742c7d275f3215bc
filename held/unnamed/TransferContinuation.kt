/*
 * Keeps the strings, values and two saved times of a suspended SessionConnector2.transfer call. On
 * resumption it stores the result, sets the sign bit of labelBits, and calls transfer again with
 * zero and null arguments and itself last.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class TransferContinuation(
    val owner: SessionConnector2,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {

    var firstString: String? = null
    var firstValue: Any? = null
    var secondString: String? = null
    var secondValue: Any? = null
    var thirdValue: Any? = null
    var fourthValue: Any? = null
    var savedTimeA: Long = 0L
    var savedTimeB: Long = 0L
    var resumeValue: Any? = null
    var labelBits: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        resumeValue = result.value
        labelBits = labelBits or Int.MIN_VALUE
        return owner.transfer(null, 0L, null, null, null, this)
    }
}
