package unnamed

import kotlin.jvm.internal.Ref

/**
 * Collects the source's flow with a collector that shares three counters.
 */
suspend fun collectFlow(source: FlowSource) {
    // Fresh counters start at zero on each call, so separate collections never share counts.
    val firstCounter = Ref.IntRef()
    val secondCounter = Ref.IntRef()
    val thirdCounter = Ref.IntRef()
    source.updates.flow.collect(FlowSourceCollector(firstCounter, secondCounter, thirdCounter, source))
}
