package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/** Counts each time the listener's flow is collected. */
internal fun incrementCounter(listener: ResultListener): suspend FlowCollector<Any?>.() -> Unit = {
    listener.counter.incrementAndGet()
}

/** Marks the API as loaded once a list arrives. */
internal fun markLoaded(api: AccessibilityApi): suspend (List<Any?>) -> Unit = {
    api.loaded.value = true
}

/** Starts the action inside a coroutine. */
internal fun startAction(action: Action2): suspend CoroutineScope.() -> Unit = {
    action.start()
}
