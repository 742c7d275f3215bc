/*
 * Forwards every value of source into this collector until source completes.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun FlowCollector<Any?>.emitAllFlow(source: Flow<Any?>) {
    emitAll(source)
}
