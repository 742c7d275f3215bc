package unnamed

import androidx.media3.common.MediaItem
import androidx.media3.session.MediaSession
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.runBlocking

/**
 * The playback session's callback (kind 28 of the service): items a controller adds by library
 * track id get their file from the track table, and a media button that resumes playback gets
 * the saved queue back.
 */
class SessionCallback(private val kind: Byte, private val player: PlaylistPlayer) : MediaSession.Callback {

    override fun onAddMediaItems(
        mediaSession: MediaSession,
        controller: MediaSession.ControllerInfo,
        mediaItems: MutableList<MediaItem>,
    ): ListenableFuture<MutableList<MediaItem>> {
        val tracks = player.metadataSource
        val resolved = mediaItems.map { item ->
            val id = item.mediaId.toLongOrNull()
            if (item.localConfiguration != null || id == null || tracks == null) {
                item
            } else {
                runBlocking { tracks.findById(id) }?.let { TrackConversions.toMediaEntry(it) } ?: item
            }
        }
        return Futures.immediateFuture(resolved.toMutableList())
    }

    override fun onPlaybackResumption(
        mediaSession: MediaSession,
        controller: MediaSession.ControllerInfo,
        isForPlayback: Boolean,
    ): ListenableFuture<MediaSession.MediaItemsWithStartPosition> {
        val saved = player.fetchPlaylist()
            ?: return Futures.immediateFailedFuture(UnsupportedOperationException("No saved queue"))
        return Futures.immediateFuture(MediaSession.MediaItemsWithStartPosition(saved.items, saved.index, saved.positionMs))
    }
}
