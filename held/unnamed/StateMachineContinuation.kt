/*
 * Keeps result, label, thirteen generic argument slots, a LyricsEntity and a start time for
 * owner.execute across suspensions.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class StateMachineContinuation(
    private val owner: Controller,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0
    var argA: Any? = null
    var argB: Any? = null
    var argC: Any? = null
    var argD: Any? = null
    var argE: Any? = null
    var argF: Any? = null
    var argG: Any? = null
    var argH: Any? = null
    var argI: Any? = null
    var argJ: Any? = null
    var argK: Any? = null
    var argL: Any? = null
    var argM: Any? = null
    var trackState: LyricsEntity? = null
    var startMillis: Long = 0

    override fun invokeSuspend(outcome: Result<Any?>): Any? {
        result = outcome.value
        label = label or Int.MIN_VALUE
        // Resumes by calling execute with null and zero arguments plus this continuation, which
        // carries the saved values and the result set just above.
        return owner.execute(null, null, null, 0L, null, this)
    }
}
