@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.sync.Mutex

class MutexLockContinuation7(
    val host: PlaybackController,
    impl: ContinuationImpl?,
) : ContinuationImpl(impl) {

    var mutex: Mutex? = null
    var owner: Any? = null
    var element: Any? = null
    var result: Any? = null
    var label = 0

    public override fun invokeSuspend(result: kotlin.Result<Any?>): Any? {
        this.result = result.value
        label = label or Int.MIN_VALUE
        // With the sign bit set, reloadCurrent treats this as a resume and continues at label.
        return (host::skipToNext as Function1<Any?, Any?>)(this as Continuation<Any?>)
    }
}
