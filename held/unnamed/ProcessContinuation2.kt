@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

// ContinuationImpl and Result.value are internal to the standard library, hence the suppression above.
class ProcessContinuation2(@JvmField val processor: sk0, impl: ContinuationImpl) : ContinuationImpl(impl) {
    @JvmField var firstState: oi0? = null
    @JvmField var secondState: zh0? = null
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // The sign bit marks label as a resume. processor.g gets null arguments and this object,
        // whose fields hold the saved state.
        label = label or Int.MIN_VALUE
        return processor.g(null, null, this)
    }
}
