@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

// Suspended state of SyncStatusRepository.resolveHash between resumptions.
class ContinuationState(
    @JvmField val owner: SyncStatusRepository,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {
    @JvmField var savedState: Any? = null
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0

    public final override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Sign bit marks the call as a resumption rather than a fresh start.
        label = label or Int.MIN_VALUE
        return (owner::resolveHash as Function2<Any?, Any?, Any?>)(null, this)
    }
}
