/*
 * A serializable timeline entry. lyric defaults to null when absent.
 */
package unnamed

import kotlinx.serialization.Serializable
import unnamed.TimelineEntry as ChatItem

@Serializable
data class Moment(
    val id: String,
    val track: Track,
    val positionMs: Long,
    val emoji: String,
    val at: Long,
    val lyric: String? = null,
) : ChatItem
