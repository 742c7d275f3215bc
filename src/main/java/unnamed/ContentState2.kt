/*
 * Suspended state of CoLink.acceptStreams; on resume it stores the result, sets label's sign bit
 * and calls owner's acceptStreams with this object, returning whatever that call returns.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class ContentState2(
    @JvmField val owner: CoLink,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    @JvmField
    var `L$0`: Any? = null
    @JvmField
    var result: Any? = null
    @JvmField
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        this.label = label or Int.MIN_VALUE
        return (owner::acceptStreams as Function1<Any?, Any?>)(this)
    }
}
