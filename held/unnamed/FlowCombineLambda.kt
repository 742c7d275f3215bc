package unnamed

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/**
 * Emits everything from the flow selected by each upstream value: mode 0 maps a list of ids
 * to their entries, any other mode maps a single episode to its combined state.
 */
class FlowCombineLambda(private val owner: EpisodePlayerViewModel, private val mode: Byte) {

    suspend fun invoke(collector: FlowCollector<Any?>, value: Any?) {
        when (mode) {
            0.toByte() -> {
                val episodes = value as List<*>
                // An empty id list emits one empty map without querying the repository.
                val flow = if (episodes.isEmpty()) flowOf(emptyMap<Any?, Any?>()) else owner.repository.observe(episodes)
                // emitAll suspends until the selected flow completes.
                collector.emitAll(flow)
            }
            else -> {
                val ep = value as EpisodeRef?
                val flow = if (ep == null) {
                    // No episode emits a single null.
                    flowOf(null)
                } else {
                    // Re-emits whenever the player state or the stored entries change, always
                    // paired with this same episode.
                    combine(owner.player.state, owner.repository.observe(listOf(ep.id))) { state, entries ->
                        Triple(ep, state, entries)
                    }
                }
                collector.emitAll(flow)
            }
        }
    }
}
