package unnamed

import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope

/**
 * The Auto-DJ session's media events (AudioPlayer's sessionStore, the held EventCollector4's mediaEvents): its hold
 * on the covers cache and the app scope, and the [listeners] that each track the Auto-DJ moves on to is handed to.
 */
class SessionStore(@JvmField val covers: ArtStore, @JvmField val scope: CoroutineScope) {
    val listeners = CopyOnWriteArrayList<MediaListener>()

    companion object {
        /** The library track [song] as a media item; it plays the file at [path] (none when the track has no file). */
        fun create(song: Document, path: String?): MediaItem {
            val builder = MediaItem.Builder().setMediaId(song.id.toString())
            if (path != null) builder.setUri(Uri.fromFile(File(path)))
            return builder.setMediaMetadata(
                MediaMetadata.Builder().setTitle(song.title).setArtist(song.artist ?: "").setMediaType(1)
                    .setIsPlayable(true).setIsBrowsable(false).build(),
            ).build()
        }
    }
}

/** Told of the track the Auto-DJ moved on to (SessionStore.listeners). */
fun interface MediaListener {
    fun onMediaItem(item: MediaItem)
}
