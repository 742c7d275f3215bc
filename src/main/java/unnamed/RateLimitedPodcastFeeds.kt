/*
 * Pages a fetched podcast's episodes after a shared sliding-window limiter admits the call;
 * rejected calls never reach the fetcher.
 */
package unnamed

import com.garmetix.plugin.api.PodcastFeed
import com.garmetix.plugin.api.PodcastFeeds

class RateLimitedPodcastFeeds(private val source: FeedFetcher) : PodcastFeeds {
    private val clock: () -> Number = { System.currentTimeMillis() }
    private val requestTimes = ArrayDeque<Long>()

    override suspend fun read(url: String, index: Int, count: Int): PodcastFeed {
        // Allows at most 40 requests within any 60-second span.
        synchronized(requestTimes) {
            val now = clock().toLong()
            // Evicts timestamps over 60000 ms old; one exactly that old still counts.
            while (requestTimes.isNotEmpty() && now - requestTimes.first() > 60_000) requestTimes.removeFirst()
            // Rejection throws IllegalStateException and is not recorded.
            check(requestTimes.size < 40) { "Too many feed requests; try again in a minute" }
            requestTimes.addLast(now)
        }
        val podcast = source.fetch(url)
        val start = index.coerceIn(0, podcast.episodes.size)
        // With count clamped to 1..200, index 5, count 0 and 3 episodes give start 3, end 3: an
        // empty page.
        val end = (start + count.coerceIn(1, 200)).coerceAtMost(podcast.episodes.size)
        return PodcastFeed(
            podcast.title,
            podcast.author,
            podcast.artworkUrl,
            podcast.description,
            podcast.episodes.subList(start, end).toList(),
            podcast.episodes.size
        )
    }
}
