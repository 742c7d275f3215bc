package unnamed

import android.os.Handler

/** What the player registers on [TickEmitter.sink] to be told of enriched metadata; its [target] takes the update. */
interface NowPlayingSink {
    val target: Any
}

/** A player that applies enriched metadata to the item it holds, on its [handler]'s thread. */
interface MetadataTarget {
    val handler: Handler
    fun updateMetadata(mediaId: String, title: String?, artist: String?, album: String?)
}

/** Posted to the player's handler by EpisodeEnricher. */
class MetadataUpdate(
    private val target: MetadataTarget,
    private val mediaId: String,
    private val title: String?,
    private val artist: String?,
    private val album: String?,
) : Runnable {
    override fun run() = target.updateMetadata(mediaId, title, artist, album)
}

/** The tags MediaStorePublisher writes to a MediaStore row; null leaves a column as it is. */
data class TrackFields(
    val title: String?,
    val artist: String?,
    val album: String?,
    val albumArtist: String?,
    val year: Int?,
)
