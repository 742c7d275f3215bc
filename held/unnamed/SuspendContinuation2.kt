// ContinuationImpl is internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Saved suspension frame for InputHost.handle. On resume, invokeSuspend stores the result, sets
 * the sign bit of label and calls handle(null, this) again, so handle continues from the state
 * recorded in this object.
 */
class SuspendContinuation2(@JvmField val owner: InputHost, completion: ContinuationImpl) : ContinuationImpl(completion) {
    var result: Result<Any?> = Result.success(null)

    @JvmField
    var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result

        label = label or 0x80000000.toInt()

        return owner.handle(null, this)
    }
}
