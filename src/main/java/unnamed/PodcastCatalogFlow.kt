package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * PodcastRepository's state (kind 3 over the plugin catalog): true while an enabled plugin has
 * the "podcasts" capability, the rule PodcastFlowMapper applies as its kind 6.
 */
class PodcastCatalogFlow(private val upstream: Flow<CatalogViewState>, @Suppress("UNUSED_PARAMETER") kind: Int) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) = upstream.collect { view ->
        collector.emit(view.installed.any { it.enabled && "podcasts" in it.manifest.capabilities })
    }
}
