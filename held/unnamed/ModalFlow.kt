/*
 * A Flow whose collect chooses a path by mode. Modes 0 and 1 cast source to QueryFlow and collect
 * it through a ForwardingCollector that is given 15 or 16. Any other mode treats source as an
 * array of flows and combines them into the collector.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal

class ModalFlow(val mode: Byte, val source: Any) : Flow<Any?> {

  override suspend fun collect(collector: FlowCollector<Any?>) {
    when (this.mode) {
      0.toByte() -> {
        (source as QueryFlow).collect(ForwardingCollector(collector, 15))
      }

      1.toByte() -> {
        (source as QueryFlow).collect(ForwardingCollector(collector, 16))
      }
      else -> {
        // Any mode other than 0 or 1 needs source to be an Array<Flow>, or this cast throws.
        @Suppress("UNCHECKED_CAST")
        val source2: Array<Flow<Any?>> = source as Array<Flow<Any?>>
        val transform = FlowArrayTransform(1, source2)
        @Suppress("UNCHECKED_CAST")
        val lambda = NonDefaultEmitLambda(3, null) as suspend FlowCollector<Any?>.(Array<Any?>) -> Unit
        collector.combineInternal(source2, transform, lambda)
      }
    }
  }
}
