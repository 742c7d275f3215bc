// ContinuationImpl is internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Saved suspension frame for ContextHolder.process. The fields spilled, operation, session,
 * decoder, current, next, extra and index hold the values process keeps across suspension points.
 * On resume, invokeSuspend stores the result, sets the sign bit of label and calls process(null,
 * 0, this) again with this frame.
 */
class SuspendContinuationWithState(@JvmField val owner: ContextHolder, completion: ContinuationImpl) : ContinuationImpl(completion) {
    @JvmField
    var spilled: Any? = null

    @JvmField
    var operation: OperationState? = null

    @JvmField
    var session: Session2? = null

    @JvmField
    var decoder: Observer? = null

    @JvmField
    var current: Any? = null

    @JvmField
    var next: Any? = null

    @JvmField
    var extra: Any? = null

    @JvmField
    var index = 0

    var result: Result<Any?> = Result.success(null)

    @JvmField
    var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result

        label = label or 0x80000000.toInt()

        return owner.process(null, 0, this)
    }
}
