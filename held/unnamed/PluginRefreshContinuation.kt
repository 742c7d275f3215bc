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

    override fun invokeSuspend(result: Any?): Any? {
        this.input = result
        // Setting the sign bit of stateBits lets doWork tell this resumed call apart from a first
        // call.
        this.stateBits = this.stateBits or Int.MIN_VALUE
        return worker.doWork(this)
    }
}
