/*
 * Holds one podcast episode row; artwork URL, publish time, last-played time and content hash may
 * be null.
 */
package unnamed

data class PodcastEpisodeEntity (
    val key: String,
    val pluginId: String,
    val episodeId: String,
    val showKey: String,
    val showTitle: String,
    val title: String,
    val audioUrl: String,
    val artworkUrl: String?,
    val durationMs: Long,
    val publishedAtMs: Long?,
    val positionMs: Long,
    val finished: Boolean,
    val lastPlayedAtMs: Long?,
    val contentHash: String?,
)
