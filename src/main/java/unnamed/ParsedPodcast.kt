package unnamed

import com.garmetix.plugin.api.FeedEpisode

/** A feed as PodcastFeedParser reads it: the show's fields and every episode, newest first. */
data class ParsedPodcast(
    val title: String,
    val author: String,
    val artworkUrl: String?,
    val description: String,
    val episodes: List<FeedEpisode>,
)
