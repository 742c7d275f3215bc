package unnamed

import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import kotlinx.coroutines.runBlocking

/**
 * Resolves artwork for the given queue items and posts each replacement to the player,
 * stopping as soon as the player's generation changes.
 */
class ResolveTask(
    val items: ArrayList<Pair<Int, MediaItem>>,
    val generation: Int,
    val player: PlaylistPlayer,
    val resolveAllClips: Boolean,
) : Runnable {

    override fun run() {
        for ((itemIndex, item) in items) {
            // Checked before every item so a task left over from an older generation stops instead
            // of posting replacements into a queue that has since changed.
            if (player.generation != generation) return
            if (item.mediaId?.startsWith("podcast:") == true) continue
            if (item.mediaId?.startsWith("yt:") == true) continue
            if (!resolveAllClips && item.mediaMetadata.artworkData != null) continue
            val unverifiedRoot = item.localConfiguration?.uri?.path
            val contentHash    = item.mediaMetadata.extras?.getString("dyla.content_hash").orEmpty()
                .ifBlank { item.mediaId!! }
            val contentUri     = item.mediaMetadata.extras?.getString("dyla.content_uri")

            // The cover saved for the track's content in the player's art store.
            val resolved = runCatching { player.assetCache.file(contentHash).takeIf { it.isFile } }.getOrNull() ?: continue
            val builder = item.buildUpon()
            val metadataBuilder = item.mediaMetadata.buildUpon()
            metadataBuilder.setArtworkUri(Uri.fromFile(resolved))
            metadataBuilder.setArtworkData(resolved.readBytes(), 3)
            builder.setMediaMetadata(metadataBuilder.build())
            val newItem = builder.build()
            // The swap runs on the player's handler thread and carries this task's generation and
            // the original item.
            player.handler.post(ItemReplacer(generation, player, itemIndex, item, newItem))
        }
    }
}
