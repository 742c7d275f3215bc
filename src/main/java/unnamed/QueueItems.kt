package unnamed

import android.net.Uri
import android.os.Bundle
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import java.io.File

/** Frame counts at an engine sample rate as milliseconds. */
object FrameMath {
    @JvmStatic
    fun framesToMillis(sampleRate: Int, frames: Long): Long =
        if (sampleRate <= 0) 0L else frames * 1000L / sampleRate
}

/**
 * Podcast episodes in the queue ("podcast:<plugin>:<episode>"), streamed by the player's
 * primary adapter.
 */
object StreamItems {
    const val PREFIX = "podcast:"

    @JvmStatic
    fun isPrimaryStream(item: MediaItem?): Boolean = item?.mediaId?.startsWith(PREFIX) == true

    /** The episode key ("<plugin>:<episode>") of a podcast item, else null. */
    @JvmStatic
    fun streamId(item: MediaItem): String? =
        item.mediaId.takeIf { it.startsWith(PREFIX) }?.removePrefix(PREFIX)?.takeIf { it.isNotBlank() }

    @JvmStatic
    fun fromStreamInfo(episode: EpisodeKey): MediaItem? {
        val info = episode.info
        if (info.audioUrl.isBlank()) return null
        val metadata = MediaMetadata.Builder()
            .setTitle(info.title)
            .setArtist(info.showTitle)
            .setArtworkUri(info.artworkUrl?.let(Uri::parse))
            .setDurationMs(info.durationSec?.let { it * 1000L })
            .build()
        return MediaItem.Builder()
            .setMediaId(PREFIX + episode.key)
            .setUri(info.audioUrl)
            .setMediaMetadata(metadata)
            .build()
    }
}

/** YouTube songs in the queue ("yt:<video id>"), played by the player's secondary adapter. */
object RemoteItems {
    @JvmStatic
    fun isSecondary(item: MediaItem?): Boolean = item?.mediaId?.startsWith("yt:") == true
}

/** Library tracks as queue items: the media id is the track id, the uri the file. */
object TrackConversions {
    @JvmStatic
    fun toMediaEntry(track: EpisodeDto): MediaItem? {
        if (track.filePath.isBlank()) return null
        val extras = Bundle().apply {
            putString("dyla.content_hash", track.contentHash)
            putString("dyla.content_uri", track.uri)
        }
        val metadata = MediaMetadata.Builder()
            .setTitle(track.title)
            .setArtist(track.artist)
            .setAlbumTitle(track.album)
            .setDurationMs(track.durationMs.takeIf { it > 0 })
            .setIsPlayable(true)
            .setIsBrowsable(false)
            .setExtras(extras)
            .build()
        return MediaItem.Builder()
            .setMediaId(track.id.toString())
            .setUri(Uri.fromFile(File(track.filePath)))
            .setMediaMetadata(metadata)
            .build()
    }
}
