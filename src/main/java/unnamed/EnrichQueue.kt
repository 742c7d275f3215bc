package unnamed

import androidx.sqlite.SQLiteConnection

/** A due-time view of one enrichment_queue row: its id and when it may next run (enqueued_at). */
class QueueEntry(val id: Long, val contentHash: String, val nextAttemptAt: Long)

/** Reads the queue row of a content hash and kind ([op] 0). */
class EntryReadBlock(private val contentHash: String, private val kind: String, private val op: Int) : (SQLiteConnection) -> QueueEntry? {
    override fun invoke(connection: SQLiteConnection): QueueEntry? = when (op) {
        0 -> connection.prepare("SELECT id, content_hash, enqueued_at FROM enrichment_queue WHERE content_hash = ? AND kind = ? LIMIT 1").use {
            it.bindText(1, contentHash); it.bindText(2, kind)
            if (it.step()) QueueEntry(it.getLong(0), it.getText(1), it.getLong(2)) else null
        }
        else -> error("no queue read $op")
    }
}

/** Removes the queue row [id] once its job is done ([op] 8). */
class EntryWriteBlock(private val id: Long, private val op: Int) : (SQLiteConnection) -> Unit {
    override fun invoke(connection: SQLiteConnection) = when (op) {
        8 -> connection.prepare("DELETE FROM enrichment_queue WHERE id = ?").use { it.bindLong(1, id); it.step(); Unit }
        else -> error("no queue write $op")
    }
}

/** Queue reads per kind: [op] 10 the earliest due time (null when nothing is queued), 11 the number of rows due now. */
class EnrichQueueQuery(private val kind: String, private val op: Int) : (SQLiteConnection) -> Long? {
    override fun invoke(connection: SQLiteConnection): Long? = when (op) {
        10 -> connection.prepare("SELECT MIN(enqueued_at) FROM enrichment_queue WHERE kind = ?").use {
            it.bindText(1, kind)
            if (it.step() && !it.isNull(0)) it.getLong(0) else null
        }
        11 -> connection.prepare("SELECT COUNT(*) FROM enrichment_queue WHERE kind = ? AND enqueued_at <= ?").use {
            it.bindText(1, kind); it.bindLong(2, System.currentTimeMillis())
            it.step(); it.getLong(0)
        }
        else -> error("no queue query $op")
    }
}

/** The content hashes of [kind] due now, highest priority first, at most [limit]. */
class DueHashesQuery(private val kind: String, private val limit: Int) : (SQLiteConnection) -> List<String> {
    override fun invoke(connection: SQLiteConnection): List<String> =
        connection.prepare("SELECT content_hash FROM enrichment_queue WHERE kind = ? AND enqueued_at <= ? ORDER BY priority DESC, enqueued_at, id LIMIT ?").use {
            it.bindText(1, kind); it.bindLong(2, System.currentTimeMillis()); it.bindLong(3, limit.toLong())
            buildList { while (it.step()) add(it.getText(0)) }
        }
}

/** The library row an enrichment job works on. */
class LibraryTrack(val uri: String, val title: String, val artist: String, val album: String, val durationMs: Long)

/** Reads the library track of a content hash. */
class LibraryTrackQuery(private val contentHash: String) : (SQLiteConnection) -> LibraryTrack? {
    override fun invoke(connection: SQLiteConnection): LibraryTrack? =
        connection.prepare("SELECT uri, title, artist, album, duration_ms FROM tracks WHERE content_hash = ? LIMIT 1").use {
            it.bindText(1, contentHash)
            if (it.step()) LibraryTrack(it.getText(0), it.getText(1), it.getText(2), it.getText(3), it.getLong(4)) else null
        }
}

/** Records the outcome of a tag write-back on the track_enrichment row. */
class FileWriteStatement(private val contentHash: String, private val status: String, private val at: Long) : (SQLiteConnection) -> Unit {
    override fun invoke(connection: SQLiteConnection) {
        connection.prepare("UPDATE track_enrichment SET file_write_status = ?, file_write_at = ?, enrichment_applied_at = ? WHERE content_hash = ?").use {
            it.bindText(1, status); it.bindLong(2, at); it.bindLong(3, at); it.bindText(4, contentHash)
            it.step()
        }
    }
}

/** Thrown to stop a whole enrichment batch (the network keeps failing); the worker retries later. */
class EnrichAbortException(message: String) : Exception(message)

/** A service answered 429; the job waits at least [retryAfterMillis]. */
class RateLimitException(val retryAfterMillis: Long) : java.io.IOException("rate limited for $retryAfterMillis ms")
