/*
 * Keeps the state of a suspended BodyReader.read call: the values held across suspension, the
 * resumption result and a label. On resume, it re-enters that read with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class SuspendState(
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {

    @JvmField
    var source: Any? = null
    @JvmField
    var stateHolder: Buffer2? = null
    @JvmField
    var value: Any? = null
    @JvmField
    var owner: ResponseBody? = null
    // Raw resumption value; starts out as null.
    @JvmField
    var result: Result<Any?> = Result.success(null)
    @JvmField
    var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets the sign bit of label and keeps the lower bits, then hands this continuation back
        // to BodyReader.read.
        this.label = this.label or Int.MIN_VALUE
        return BodyReader.read(null, this)
    }
}
