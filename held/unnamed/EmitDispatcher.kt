/*
 * Collects flow values and routes each one by the kind byte fixed at construction. Kinds 0 and 1
 * launch a coroutine in the stored scope that receives the coordinator, the emitted request and
 * the fetcher, while any other kind treats the scope as a ScopeReceiver and writes a Boolean into
 * it.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class EmitDispatcher : FlowCollector<Any?> {
    val kind: Byte
    val scope: CoroutineScope
    /**
     * The types of first and second depend on kind, and emit casts them, so a value that does not
     * match its kind throws ClassCastException.
     */
    val first: Any
    val second: Any

    constructor(
        scope: CoroutineScope,
        first: Any,
        second: Any,
        kind: Byte
    ) {
        this.kind = kind
        this.scope = scope
        this.first = first
        this.second = second
    }

    override suspend fun emit(value: Any?) {
        when (kind) {
            0.toByte() -> {
                // launch returns at once, so emit never waits for the queued work, and each
                // emitted request starts its own coroutine.
                scope.launch(
                    block = AddToQueueCoroutine(
                        first as PlaybackCoordinator,
                        value as PlayRequest,
                        second as AudioFetcher,
                        null
                    )
                )
            }

            1.toByte() -> {
                scope.launch(
                    block = TaskCoroutine(
                        first as PlaybackCoordinator,
                        value as PlayRequest,
                        second as AudioFetcher,
                        null,
                        10
                    )
                )
            }

            else -> {
                // A false value sets false without reading the stored function; a true value sets
                // whatever that function returns for the current item and the selection value.
                val value = value as Boolean
                val y = first as Modifier2

                (scope as ScopeReceiver).setValue(
                    if (value) {
                        @Suppress("UNCHECKED_CAST")
                        ((second as ValueState).value as (Any?, Any?) -> Any?).invoke(
                            y.currentItem(),
                            y.selection.value
                        ) as Boolean
                    } else {
                        false
                    }
                )
            }
        }
    }
}
