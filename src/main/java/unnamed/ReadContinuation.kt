/*
 * Suspension frame for the connection's readFrame. On resume it stores the result, sets the top
 * bit of label and calls readFrame with this frame; an IrohException from that call propagates to
 * the caller.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import computer.iroh.IrohException
import kotlin.coroutines.jvm.internal.ContinuationImpl
import unnamed.CoLink as Connection2

class ReadContinuation(val owner: Connection2, impl: ContinuationImpl?) :
    ContinuationImpl(impl) {
    var result: Any? = null
    var input: Any? = null
    var label: Int = 0

    @Throws(IrohException::class)
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.input = result.value
        label = label or Int.MIN_VALUE
        return (owner::readFrame as Function1<Any?, Any?>)(this)
    }
}
