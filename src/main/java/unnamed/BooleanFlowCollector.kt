/*
 * On each emitted flag, false clears the fetcher's peer_names; a catalog refresh runs unless the
 * shared flag is set, and every emission then resets that flag.
 */
package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class BooleanFlowCollector(
    val receiver: AudioFetcher,
    val isFavoriteFeedback: Ref.BooleanRef
) : FlowCollector<Boolean> {
    override suspend fun emit(enabled: Boolean) {
        if (!enabled) {
            receiver.peer_names = emptySet()
        }

        if (!isFavoriteFeedback.element) {
            receiver.refreshCatalogLoop()
        }

        isFavoriteFeedback.element = false
    }
}
