package unnamed

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One followed podcast.
 */
@Entity(tableName = "podcast_follow")
data class PodcastFollowEntity(
    @PrimaryKey val key: String,
    val pluginId: String,
    val showId: String,
    val title: String,
    val author: String,
    val artworkUrl: String?,
    val feedUrl: String?,
    val followedAtMs: Long,
)
