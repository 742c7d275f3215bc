package unnamed

import com.garmetix.plugin.api.HostService

/** The "podcasts" host service's factory: each plugin gets its own rate-limited reader over the shared feed cache. */
class PodcastFeedsImpl(@Suppress("UNUSED_PARAMETER") kind: Int, private val feeds: FeedFetcher) : (PluginManifest) -> HostService {
    override fun invoke(plugin: PluginManifest): HostService = RateLimitedPodcastFeeds(feeds)
}
