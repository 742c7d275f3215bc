/*
 * Holds the suspended state of a dispatchPostFling call. On resume it stores the unwrapped result,
 * sets the label's sign bit and re-enters dispatchPostFling with zeros and itself.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ResultContinuation(
    @field:JvmField
    val owner: UiTimerScheduler,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion)
{
    @JvmField
    var result: Any? = null

    @JvmField
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.getOrThrow()
        label = label or Int.MIN_VALUE
        return owner.dispatchPostFling(0L, 0L, this)
    }
}
