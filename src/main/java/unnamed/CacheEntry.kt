package unnamed

/** A parsed feed in FeedFetcher's memory cache, with the time its copy was last checked. */
data class CacheEntry(val parsed: ParsedPodcast, val lastChecked: Long)
