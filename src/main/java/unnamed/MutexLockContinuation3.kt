/*
 * Suspended state of LinkSessionManager.handshake: nine saved locals, one typed as Mutex, three
 * booleans, the result and a label. On resume it stores the result, sets label's sign bit and
 * calls handshake on owner with null, false and this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.sync.Mutex

class MutexLockContinuation3(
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
    var `L$7`: Mutex? = null
    @JvmField
    var `L$8`: Any? = null
    @JvmField
    var `Z$0`: Boolean = false
    @JvmField
    var `Z$1`: Boolean = false
    @JvmField
    var `Z$2`: Boolean = false
    @JvmField
    var result: Any? = null
    @JvmField
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        this.label = label or Int.MIN_VALUE
        // The cast to Function4 requires handshake to keep three parameters besides its receiver;
        // otherwise it fails at run time.
        return (LinkSessionManager::handshake as Function4<Any?, Any?, Any?, Any?, Any?>)(owner, null, false, this)
    }
}
