/*
 * Holds the suspended state of owner.process. On resume it stores the result, sets the top bit of
 * label, and calls process again with this frame, passing zero, false or null for every other
 * argument.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class ProcessContinuation4(val owner: SettingsKeys, impl: ContinuationImpl?) :
    ContinuationImpl(impl) {
    var first: Any? = null
    var second: Any? = null
    var input: Any? = null
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        input = result.value
        label = label or Int.MIN_VALUE
        return owner.process(null, 0, 0L, false, false, 0L, null, this)
    }
}
