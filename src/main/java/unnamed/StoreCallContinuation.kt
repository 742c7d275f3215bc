@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

// Keeps the saved locals and the label of PlaylistSync.updateName while it is suspended.
internal class StoreCallContinuation(
    private val owner: PlaylistSync,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {
    var savedStore: Any? = null
    var savedContext: Any? = null
    var savedResult: Any? = null
    var savedDelayMs: Long = 0L
    var result: Any? = null
    var labelBits = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Setting the sign bit tells updateName it is being resumed. It then carries on from the
        // saved label and locals.
        labelBits = labelBits or Int.MIN_VALUE
        return (PlaylistSync::updateName as Function4<Any?, Any?, Any?, Any?, Any?>)(owner, 0L, null, this)
    }
}
