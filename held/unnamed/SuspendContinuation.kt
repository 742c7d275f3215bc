/*
 * A continuation that saves each resume result and then calls owner.resumeOwner again with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation used while resuming a suspended [SuspendOwner.resumeOwner] call.
 */
class SuspendContinuation(
    val owner: SuspendOwner,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {

    var state: Any? = null

    var result: Result<Any?>? = null

    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // 保存当前恢复结果，并继续执行 suspend 处理逻辑。
        this.result = result
        // This sets only the sign bit of label and keeps its other bits.
        label = label or Integer.MIN_VALUE
        // Passing this lets resumeOwner read the saved result, state and label.
        return owner.resumeOwner(null, this)
    }

}
