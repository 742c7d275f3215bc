/*
 * Resumes a suspended doWork call on worker. It stores the incoming result in input, sets the sign
 * bit of stateBits while keeping its other bits, and passes itself to doWork, returning whatever
 * doWork returns.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")
package unnamed

import com.garmetix.core.pluginhost.PluginRefreshWorker
import kotlin.coroutines.jvm.internal.ContinuationImpl

class PluginRefreshContinuation(
    val worker: PluginRefreshWorker,
    completion: ContinuationImpl?
) : kotlin.coroutines.jvm.internal.ContinuationImpl(completion) {
    var iterator: Iterator<*>? = null
    var firstValue: Any? = null
    var secondValue: Any? = null
    var input: Any? = null
    var stateBits: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.input = result.value
        this.stateBits = this.stateBits or Int.MIN_VALUE
        return (worker::doWork as Function1<Any?, Any?>)(this)
    }
}
