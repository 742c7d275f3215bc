package unnamed

import kotlinx.serialization.Serializable

/**
 * A song of a Co library as friends exchange it: its length, its id (the content hash, or "yt:"
 * and a video id), title, artist and album.
 */
@Serializable
data class Song(
    val durationMs: Long,
    val id: String,
    val title: String,
    val artist: String,
    val album: String,
)
