package unnamed

import android.content.Context
import android.util.Log
import androidx.room.util.performSuspending
import androidx.work.ListenableWorker
import androidx.work.workDataOf
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex

/**
 * The enrichment controller: queues lyrics and metadata jobs per content hash and runs one job at a
 * time per hash and kind (EnrichTask), looking lyrics up on lrclib and tags on MusicBrainz and
 * iTunes, storing what it finds and handing it to [writer] for the tag write-back.
 */
class Controller(
    val settings: EnrichmentSettings,
    val policy: NetworkPolicyGate,
    val tracks: TrackRepository,
    private val library: TrackStore,
    private val analyzer: AudioAnalyzer,
    private val probe: ConnectivityProbe,
    private val lrclib: ItemCache,
    private val itunes: ArtworkLookup,
    private val musicBrainz: ArtistLookup,
    private val lrclibSearch: ItemStore,
    private val artStore: ArtStore,
    private val writer: EpisodeEnricher,
    private val ticks: TickEmitter,
) {
    val dao: TrackRepository get() = tracks

    /** Lock stripes: the same hash and kind always share one. */
    val locks = Array(32) { Mutex() }

    /** Queues both kinds for [contentHash]; a hash already queued keeps the higher priority. */
    suspend fun enqueue(contentHash: String, priority: Int) {
        val now = System.currentTimeMillis()
        for (kind in KINDS) tracks.ensureRecord(EnrichmentQueueEntity(0L, contentHash, kind, priority, now))
    }

    suspend fun prioritize(contentHash: String, priority: Int) = enqueue(contentHash, priority)

    /** Makes sure the hash has its track_enrichment row, with the library's tags as the originals. */
    suspend fun sync(contentHash: String) {
        if (tracks.queryByName(contentHash) != null) return
        val track = trackFor(contentHash) ?: return
        tracks.upsertRecord(TrackEnrichmentEntity(contentHash, originalTitle = track.title, originalArtist = track.artist, originalAlbum = track.album))
    }

    /** Jobs of [kind] due now. */
    suspend fun count(kind: String, @Suppress("UNUSED_PARAMETER") minimum: Int): Int =
        performSuspending(tracks.database, true, false, EnrichQueueQuery(kind, 11))!!.toInt()

    suspend fun fetchByKind(contentHash: String, kind: String) = EnrichTask(contentHash, kind, this).invokeSuspend()

    /** Runs up to [limit] due jobs of [kind], highest priority first; returns how many ran. */
    suspend fun processQueue(kind: String, limit: Int): Int {
        val hashes = performSuspending(tracks.database, true, false, DueHashesQuery(kind, limit))
        for (hash in hashes) EnrichTask(hash, kind, this).invokeSuspend()
        return hashes.size
    }

    private suspend fun trackFor(contentHash: String): LibraryTrack? =
        performSuspending(tracks.database, true, false, LibraryTrackQuery(contentHash))

    private suspend fun <T> lookup(block: suspend () -> T): T =
        try { block().also { probe.succeeded() } } catch (e: IOException) { probe.failed(e); throw e }

    suspend fun fetchLyrics(contentHash: String) {
        // A hash with no library track has nothing to look up; its job just ends.
        val track = trackFor(contentHash) ?: return
        sync(contentHash)
        tracks.updateStatus(contentHash, "LYRICS")
        val found = lookup { lrclib.get(track) }
            ?: lookup { lrclibSearch.search(track.artist, track.title) }
                // The search hit closest in length, within 3 s.
                .filter { it.duration == null || Math.abs(it.duration * 1000 - track.durationMs) <= 3000 }
                .minByOrNull { Math.abs((it.duration ?: 0.0) * 1000 - track.durationMs) }
        val plain = found?.plainLyrics?.takeIf { it.isNotBlank() }
        val synced = found?.syncedLyrics?.takeIf { it.isNotBlank() }
        if (found == null || (plain == null && synced == null && !found.instrumental)) {
            tracks.applyLyricsUpdate(TrackEnrichmentEntity(contentHash, lyricsStatus = "NOT_FOUND"))
            return
        }
        tracks.applyChanges(LyricsEntity(contentHash, plain, synced, 0, null, "LRCLIB", found.id?.toString(), System.currentTimeMillis(),
            if (synced != null) "SYNCED" else if (found.instrumental) "INSTRUMENTAL" else "PLAIN"))
        tracks.applyLyricsUpdate(TrackEnrichmentEntity(contentHash, lyricsStatus = "DONE", lyricsSource = "LRCLIB"))
        val entity = tracks.queryByName(contentHash) ?: return
        writer.enrich(entity, track.uri, plain ?: synced, null)
    }

    suspend fun fetchOther(contentHash: String) {
        val track = trackFor(contentHash) ?: return
        sync(contentHash)
        val current = tracks.updateStatus(contentHash, "METADATA")
        val recording = lookup { musicBrainz.searchRecording(track.title, track.artist) }
            .filter { it.id != null && it.title.equals(track.title, ignoreCase = true) }
            .minByOrNull { Math.abs((it.length ?: track.durationMs) - track.durationMs) }
        val song = lookup { itunes.searchSongs(track.artist, track.title) }
            .firstOrNull { it.trackName.equals(track.title, ignoreCase = true) }
        if (recording == null && song == null) {
            tracks.mergeTrack(current.copy(metaStatus = "NOT_FOUND"))
            return
        }
        val release = recording?.releases?.firstOrNull()
        val credit = recording?.artistCredit?.firstOrNull()
        val year = (release?.date ?: song?.releaseDate)?.take(4)?.toIntOrNull()
        val enriched = current.copy(
            mbidRecording = recording?.id,
            mbidRelease = release?.id,
            mbidArtist = credit?.artist?.id,
            metaScore = if (recording != null && song != null) 100 else 50,
            metaStatus = "DONE",
            enrichedTitle = recording?.title ?: song?.trackName,
            enrichedArtist = recording?.artistCreditText()?.ifBlank { null } ?: song?.artistName,
            enrichedAlbum = release?.title ?: song?.collectionName,
            enrichedAlbumArtist = credit?.name ?: song?.artistName,
            enrichedYear = year,
            artSource = if (song?.artworkUrl100 != null) "ITUNES" else current.artSource,
            sourceJson = if (recording != null) "musicbrainz" else "itunes",
        )
        tracks.mergeTrack(enriched)
        val cover = song?.artworkUrl100?.let { lookup { itunes.cover(it) } }
        writer.enrich(tracks.queryByName(contentHash) ?: enriched, track.uri, null, cover)
    }

    companion object {
        val KINDS = listOf("LYRICS", "METADATA")
    }
}

/**
 * The body of both enrichment workers: the focused job of [contentHash], or a batch of [kind]'s due
 * jobs; what stays queued is scheduled again. Switched off ends the work; offline, metered or a
 * failure retries.
 */
suspend fun runEnrichment(contentHash: String?, kind: String, controller: Controller, scheduler: EnrichmentScheduler): ListenableWorker.Result {
    // done stays 1 when a single hash is enriched.
    var done = 1
    return try {
        // A blank hash is treated the same as a missing one.
        if (contentHash != null && contentHash.isNotBlank()) controller.fetchByKind(contentHash, kind)
        else done = controller.processQueue(kind, 20)
        scheduler.enqueue(kind)
        ListenableWorker.Result.success(workDataOf("done" to done))
    } catch (e: CancellationException) {
        throw e
    } catch (e: AccessDeniedException) {
        if (e.result == AccessResult.DISABLED) ListenableWorker.Result.failure() else ListenableWorker.Result.retry()
    } catch (e: Exception) {
        Log.e("DylaEnrich", "Enrichment worker failed", e)
        ListenableWorker.Result.retry()
    }
}
