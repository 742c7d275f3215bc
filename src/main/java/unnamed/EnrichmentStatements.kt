package unnamed

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * The statements TrackRepository runs on the enrichment tables, one per [op]: 21 writes a lyrics
 * row, 22 queues a job (returning its id, or -1 when the hash already has one of that kind), 40
 * raises a queued job's priority, 41 moves a queued job's due time, 15 reads the track_enrichment
 * row of a content hash and 13 its lyrics row.
 */
class EnrichmentStatements private constructor(
    private val op: Int,
    private val repository: TrackRepository?,
    private val value: Any?,
    private val text: String?,
    private val number: Long,
) : (SQLiteConnection) -> Any? {

    constructor(repository: TrackRepository, value: Any, op: Int) : this(op, repository, value, null, 0L)
    constructor(priority: Int, contentHash: String, taskKind: String) : this(40, null, contentHash, taskKind, priority.toLong())
    constructor(gte: Long, lte: Long, type: Int) : this(41 + type, null, lte, null, gte)
    constructor(contentHash: String, op: Int) : this(op, null, contentHash, null, 0L)

    override fun invoke(connection: SQLiteConnection): Any? = when (op) {
        21 -> repository!!.lyricsStore.handle(connection, value)
        22 -> {
            val entry = value as EnrichmentQueueEntity
            connection.prepare("INSERT OR IGNORE INTO `enrichment_queue` (`content_hash`,`kind`,`priority`,`enqueued_at`) VALUES (?,?,?,?)").use {
                it.bindText(1, entry.contentHash); it.bindText(2, entry.taskKind)
                it.bindLong(3, entry.priority.toLong()); it.bindLong(4, entry.enqueuedAt)
                it.step()
            }
            connection.prepare("SELECT changes(), last_insert_rowid()").use {
                it.step()
                if (it.getLong(0) == 0L) -1L else it.getLong(1)
            }
        }
        40 -> connection.prepare("UPDATE enrichment_queue SET priority = MAX(priority, ?) WHERE content_hash = ? AND kind = ?").use {
            it.bindLong(1, number); it.bindText(2, value as String); it.bindText(3, text!!)
            it.step()
            Unit
        }
        41 -> connection.prepare("UPDATE enrichment_queue SET enqueued_at = ? WHERE id = ?").use {
            it.bindLong(1, number); it.bindLong(2, value as Long)
            it.step()
            Unit
        }
        15 -> connection.prepare("SELECT * FROM track_enrichment WHERE content_hash = ? LIMIT 1").use {
            it.bindText(1, value as String)
            if (it.step()) readEnrichment(it) else null
        }
        13 -> connection.prepare("SELECT * FROM lyrics WHERE content_hash = ? LIMIT 1").use {
            it.bindText(1, value as String)
            if (it.step()) LyricsEntity(
                it.text("content_hash")!!, it.text("plain_text"), it.text("synced_lrc"), it.long("offset_ms")!!.toInt(),
                it.text("language"), it.text("provider")!!, it.text("provider_id"), it.long("fetched_at")!!, it.text("quality")!!,
            ) else null
        }
        else -> error("no enrichment statement $op")
    }

    private fun SQLiteStatement.text(column: String): String? =
        getColumnIndexOrThrow(this, column).let { if (isNull(it)) null else getText(it) }

    private fun SQLiteStatement.long(column: String): Long? =
        getColumnIndexOrThrow(this, column).let { if (isNull(it)) null else getLong(it) }

    private fun readEnrichment(s: SQLiteStatement) = TrackEnrichmentEntity(
        contentHash = s.text("content_hash")!!, mbidRecording = s.text("mbid_recording"), mbidRelease = s.text("mbid_release"),
        mbidArtist = s.text("mbid_artist"), isrc = s.text("isrc"), metaScore = s.long("meta_score")!!.toInt(),
        hasEmbeddedArt = s.long("has_embedded_art") != 0L, artSource = s.text("art_source")!!, lyricsSource = s.text("lyrics_source")!!,
        metaStatus = s.text("meta_status")!!, lyricsStatus = s.text("lyrics_status")!!, attempts = s.long("attempts")!!.toInt(),
        lastError = s.text("last_error"), nextRetryEpoch = s.long("next_retry_epoch")!!, originalTitle = s.text("original_title"),
        originalArtist = s.text("original_artist"), originalAlbum = s.text("original_album"), enrichedTitle = s.text("enriched_title"),
        enrichedArtist = s.text("enriched_artist"), enrichedAlbum = s.text("enriched_album"),
        enrichedAlbumArtist = s.text("enriched_album_artist"), enrichedYear = s.long("enriched_year")?.toInt(),
        artCacheKey = s.text("art_cache_key"), sourceJson = s.text("source_json"), fileWriteStatus = s.text("file_write_status")!!,
        fileWriteAt = s.long("file_write_at")!!, enrichmentAppliedAt = s.long("enrichment_applied_at")!!,
    )
}
