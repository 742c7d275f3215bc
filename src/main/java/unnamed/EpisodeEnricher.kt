/*
 * Applies enriched metadata for a track and returns the resulting entity. It loads the stored row
 * by content hash and pushes it to the player. When both settings flags are on, it writes the tags
 * to the file and saves the write status to the database. It keeps cover art, then publishes again
 * with the updated entity.
 */
package unnamed

import android.net.Uri
import android.util.Log
import kotlinx.coroutines.flow.first
import unnamed.MetadataTarget as PlaybackController
import unnamed.TrackInfo as TrackPatch

/**
 * Writes enriched tags back to the track file, records the write-back status and
 * pushes the new metadata to the player.
 */
class EpisodeEnricher(
    private val flows: EnrichmentSettings,
    private val remoteWriter: TagWriter,
    private val tagger: MediaStorePublisher,
    private val fetcher: TrackRepository,
    private val resolver: TrackStore,
    private val artStore: ArtStore,
    private val nowPlaying: TickEmitter,
) {

    /** Returns the updated entity, or the stored entity unchanged when write-back is turned off. */
    suspend fun enrich(
        entity: TrackEnrichmentEntity,
        url: String,
        lyrics: String?,
        coverJpeg: ByteArray?,
    ): TrackEnrichmentEntity? {
        // The row is looked up by content hash, falling back to the caller's entity when none is
        // stored.
        val enriched = fetcher.queryByName(entity.contentHash) ?: entity
        val mediaStoreMeta = resolver.findByPath(enriched.contentHash)
        val uri = Uri.parse(url)
        // This first publish runs before the settings checks, so the player is updated even when
        // write-back is off.
        publishToPlayer(enriched, mediaStoreMeta?.id)

        // Both flags must be true to continue; otherwise the looked-up entity is returned without
        // any write.
        if (!flows.enabledFlow.first()) return enriched
        if (!flows.writeFilesFlow.first()) return enriched

        val tags = TrackFields(
            title = enriched.enrichedTitle,
            artist = enriched.enrichedArtist,
            album = enriched.enrichedAlbum,
            albumArtist = enriched.enrichedAlbumArtist,
            year = enriched.enrichedYear,
        )
        // Blank strings don't count as text, but any non-null year does: title "" and year 2001
        // still give true.
        val hasText = listOfNotNull(tags.title, tags.artist, tags.album, tags.albumArtist)
            .any { it.isNotBlank() } || tags.year != null
        val needOnDeviceTag = hasText || coverJpeg != null || !lyrics.isNullOrBlank()
        if (needOnDeviceTag) {
            // This MediaStore publish runs before the file write, whatever its outcome.
            tagger.publish(uri, mediaStoreMeta?.path, tags)
        }

        val status: String
        val failure: WriteFailed?
        when (val r = remoteWriter.writeTags(
            uri, TrackPatch(
                title = enriched.enrichedTitle,
                artist = enriched.enrichedArtist,
                album = enriched.enrichedAlbum,
                albumArtist = enriched.enrichedAlbumArtist,
                year = enriched.enrichedYear,
                lyrics = lyrics,
                mbidRecording = enriched.mbidRecording,
                mbidRelease = enriched.mbidRelease,
                mbidArtist = enriched.mbidArtist,
                isrc = enriched.isrc,
                coverJpeg = coverJpeg,
            ),
        )) {
            // Only WriteFailed carries a reason; DENIED and OK leave the failure null.
            TagSuccess -> { status = "OK"; failure = null }
            WriteDenied -> { status = "DENIED"; failure = null }
            is WriteFailed -> { status = "FAILED"; failure = r }
        }

        // Without a failure, lastError keeps its previous value and is not cleared.
        val updated = enriched.copy(
            fileWriteStatus = status,
            lastError = if (failure != null) failure.reason else enriched.lastError,
            fileWriteAt = System.currentTimeMillis(),
            enrichmentAppliedAt = System.currentTimeMillis(),
        )
        // Only hash, status and write time go to the database here.
        ContextResolver.runOnDatabase(fetcher.database, false, true, FileWriteStatement(updated.contentHash, updated.fileWriteStatus, updated.fileWriteAt))

        // A successful write publishes the same tags a second time; the cover is saved in every
        // branch when present.
        if (status == "OK") {
            tagger.publish(uri, mediaStoreMeta?.path, tags)
            if (coverJpeg != null) artStore.save(enriched.contentHash, coverJpeg)
        } else if (coverJpeg != null) {
            // the cover is stored even when the write-back did not succeed
            artStore.save(enriched.contentHash, coverJpeg)
        }
        // This second publish carries the updated entity to the player.
        publishToPlayer(updated, mediaStoreMeta?.id)
        Log.i("DylaEnrich", "write-back status=$status title=${enriched.enrichedTitle} art=${coverJpeg != null}")
        return updated
    }

    private fun publishToPlayer(track: TrackEnrichmentEntity, playerTrackId: Long?) {
        // Without a MediaStore id or an active sink, only the tick is emitted.
        if (playerTrackId != null) {
            val sink = nowPlaying.sink
            if (sink != null) {
                val controller = sink.target as PlaybackController
                controller.handler.post(
                    MetadataUpdate(
                        controller,
                        "$playerTrackId",
                        track.enrichedTitle,
                        track.enrichedArtist,
                        track.enrichedAlbum
                    )
                )
            }
        }
        nowPlaying.emitTick()
    }
}
