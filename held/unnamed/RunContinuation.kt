/*
 * Keeps the fields that VoiceSession.recordAndSend saves across suspensions. When resumed, it
 * stores the result, sets the sign bit of label and calls recordAndSend again with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class RunContinuation(
    val owner: VoiceSession,
    completion: ContinuationImpl
) : ContinuationImpl(
    completion
) {

    var index = 0
    var step = 0
    var count = 0
    var level = 0

    var first: Any? = null
    var second: Any? = null
    var startTime: Long = 0
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = this.label or Int.MIN_VALUE

        return owner.recordAndSend(0, this)
    }
}
