package unnamed

import kotlinx.coroutines.flow.FlowCollector

// Collector action that emits nothing.
val flowCollectorAction: suspend FlowCollector<Any?>.() -> Unit = {}
