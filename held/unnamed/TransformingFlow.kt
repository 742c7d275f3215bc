/*
 * Wraps an upstream flow and, on each collect, passes the downstream collector through a wrapper
 * chosen by kind: ForwardingCollector for 0, MappingFlowCollector otherwise.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TransformingFlow(
    val flow: Flow<Any?>,
    val predicate: Any?,
    val kind: Byte
) : Flow<Any?> {

    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (kind.toInt()) {
            0 -> flow.collect(ForwardingCollector(collector, predicate as CollectionOwner, 0))
            else -> flow.collect(MappingFlowCollector(collector, predicate as ProfileRepository))
        }
    }
}
