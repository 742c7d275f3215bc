/*
 * Suspended state of LinkSessionManager.sendVoice: seven saved locals, the last result and a
 * label. On resume it stores the result, sets label's sign bit and calls sendVoice on owner with
 * three nulls and this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class StateContinuation1(
    @JvmField val owner: LinkSessionManager,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    @JvmField
    var `L$0`: Any? = null
    @JvmField
    var `L$1`: Any? = null
    @JvmField
    var `L$2`: Any? = null
    @JvmField
    var `L$3`: Any? = null
    @JvmField
    var `L$4`: Any? = null
    @JvmField
    var `L$5`: Any? = null
    @JvmField
    var `L$6`: Any? = null
    @JvmField
    var result: Any? = null
    @JvmField
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        this.label = label or Int.MIN_VALUE
        // The Function5 cast requires sendVoice to keep four parameters besides its receiver.
        return (LinkSessionManager::sendVoice as Function5<Any?, Any?, Any?, Any?, Any?, Any?>)(owner, null, null, null, this)
    }
}
