package unnamed

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow

/** Room implementation of [TrackStore] on the tracks table of DylaDatabase. */
class TrackStore_Impl(@JvmField val database: RoomDatabase) : TrackStore {

    private val upsertAdapter = EntityUpsertAdapter(
        object : EntityInsertAdapter<EpisodeDto>() {
            override fun createQuery() = "INSERT INTO `tracks` (${COLUMNS.joinToString(",") { "`$it`" }}) VALUES (${COLUMNS.joinToString(",") { "?" }})"
            override fun bind(statement: SQLiteStatement, entity: EpisodeDto) = bindTrack(statement, entity)
        },
        object : EntityDeleteOrUpdateAdapter<EpisodeDto>() {
            override fun createQuery() = "UPDATE `tracks` SET ${COLUMNS.joinToString(",") { "`$it` = ?" }} WHERE `id` = ?"
            override fun bind(statement: SQLiteStatement, entity: EpisodeDto) {
                bindTrack(statement, entity)
                statement.bindLong(COLUMNS.size + 1, entity.id)
            }
        },
    )

    override suspend fun findExisting(ids: List<Long>): List<TrackRow> {
        val sql = "SELECT id, content_hash, duration_ms FROM tracks WHERE id IN (${ids.joinToString(",") { "?" }})"
        return performSuspending(database, true, false) { connection ->
            connection.prepare(sql).use { stmt ->
                ids.forEachIndexed { i, id -> stmt.bindLong(i + 1, id) }
                val rows = ArrayList<TrackRow>()
                while (stmt.step()) rows.add(TrackRow(stmt.getLong(0), stmt.getText(1), stmt.getLong(2)))
                rows
            }
        }
    }

    override suspend fun findById(id: Long): EpisodeDto? = performSuspending(database, true, false) { connection ->
        connection.prepare("SELECT * FROM tracks WHERE id = ?").use { stmt ->
            stmt.bindLong(1, id)
            if (stmt.step()) readTrack(stmt) else null
        }
    }

    override suspend fun getMediaStoreItems(): List<IdAndModified> = performSuspending(database, true, false) { connection ->
        connection.prepare("SELECT id, file_path, date_modified FROM tracks").use { stmt ->
            val rows = ArrayList<IdAndModified>()
            while (stmt.step()) rows.add(IdAndModified(stmt.getLong(0), stmt.getLong(2), stmt.getText(1)))
            rows
        }
    }

    override suspend fun deleteByIds(ids: List<Long>) {
        for (bucket in ids.chunked(900)) performSuspending(database, false, true) { connection ->
            connection.prepare("DELETE FROM tracks WHERE id IN (${bucket.joinToString(",") { "?" }})").use { stmt ->
                bucket.forEachIndexed { i, id -> stmt.bindLong(i + 1, id) }
                stmt.step()
            }
        }
    }

    override fun observeSongs(): Flow<List<EpisodeDto>> =
        createFlow(database, false, arrayOf("tracks")) { connection ->
            connection.prepare("SELECT * FROM tracks WHERE kind = 0 ORDER BY title COLLATE NOCASE ASC").use(::readTracks)
        }

    override fun search(query: String): Flow<List<EpisodeDto>> =
        createFlow(database, true, arrayOf("tracks", "tracks_fts")) { connection ->
            connection.prepare(
                "SELECT tracks.* FROM tracks JOIN tracks_fts ON tracks.rowid = tracks_fts.rowid WHERE tracks_fts MATCH ? AND tracks.kind = 0 ORDER BY tracks.title COLLATE NOCASE ASC"
            ).use { stmt ->
                stmt.bindText(1, query)
                readTracks(stmt)
            }
        }

    override suspend fun upsertTracks(episodes: List<EpisodeDto>) {
        performSuspending(database, false, true) { connection -> upsertAdapter.upsert(connection, episodes) }
    }

    override suspend fun countByContentHash(contentHash: String): Int =
        performSuspending(database, true, false) { connection ->
            connection.prepare("SELECT COUNT(*) FROM tracks WHERE content_hash = ?").use { stmt ->
                stmt.bindText(1, contentHash)
                if (stmt.step()) stmt.getLong(0).toInt() else 0
            }
        }

    private suspend fun write(sql: String, vararg args: String) {
        performSuspending(database, false, true) { connection ->
            connection.prepare(sql).use { stmt ->
                args.forEachIndexed { i, a -> stmt.bindText(i + 1, a) }
                stmt.step()
            }
        }
    }

    override suspend fun movePlaysInternal(oldHash: String, newHash: String) =
        write("UPDATE OR IGNORE track_plays SET content_hash = ? WHERE content_hash = ?", newHash, oldHash)
    override suspend fun clearPlaysInternal(contentHash: String) = write("DELETE FROM track_plays WHERE content_hash = ?", contentHash)
    override suspend fun moveBookmarksInternal(oldHash: String, newHash: String) =
        write("UPDATE OR IGNORE bookmarks SET content_hash = ? WHERE content_hash = ?", newHash, oldHash)
    override suspend fun clearBookmarksInternal(contentHash: String) = write("DELETE FROM bookmarks WHERE content_hash = ?", contentHash)
    override suspend fun moveFavouritesInternal(oldHash: String, newHash: String) =
        write("UPDATE OR IGNORE favourites SET content_hash = ? WHERE content_hash = ?", newHash, oldHash)
    override suspend fun clearFavouritesInternal(contentHash: String) = write("DELETE FROM favourites WHERE content_hash = ?", contentHash)
    override suspend fun moveCheckpointsInternal(oldHash: String, newHash: String) =
        write("UPDATE OR IGNORE checkpoints SET content_hash = ? WHERE content_hash = ?", newHash, oldHash)
    override suspend fun clearCheckpointsInternal(contentHash: String) = write("DELETE FROM checkpoints WHERE content_hash = ?", contentHash)
    override suspend fun moveResumeReferencesInternal(oldHash: String, newHash: String) =
        write("UPDATE OR IGNORE playback_positions SET content_hash = ? WHERE content_hash = ?", newHash, oldHash)
    override suspend fun clearResumeReferencesInternal(contentHash: String) =
        write("DELETE FROM playback_positions WHERE content_hash = ?", contentHash)

    override suspend fun upsertAll(episodes: List<EpisodeDto>) =
        performInTransactionSuspending(database) { super.upsertAll(episodes) }

    override suspend fun deleteTrack(trackId: String, contentHash: String, isAvailable: Boolean) =
        performInTransactionSuspending(database) { super.deleteTrack(trackId, contentHash, isAvailable) }

    companion object {
        val COLUMNS = listOf(
            "id", "content_hash", "uri", "file_path", "title", "artist", "album", "album_artist", "duration_ms",
            "track_number", "disc_number", "year", "genre", "sample_rate_hz", "channel_count", "bitrate_bps",
            "mime_type", "size_bytes", "date_modified", "encoder_delay_frames", "encoder_padding_frames",
            "rg_track_gain_db", "rg_track_peak", "rg_album_gain_db", "rg_album_peak", "kind",
        )

        private fun SQLiteStatement.bindOrNull(i: Int, v: Long?) = if (v == null) bindNull(i) else bindLong(i, v)
        private fun SQLiteStatement.bindOrNull(i: Int, v: Float?) = if (v == null) bindNull(i) else bindDouble(i, v.toDouble())
        private fun SQLiteStatement.bindOrNull(i: Int, v: String?) = if (v == null) bindNull(i) else bindText(i, v)

        fun readTracks(s: SQLiteStatement): List<EpisodeDto> = buildList { while (s.step()) add(readTrack(s)) }

        /** A tracks row read by column name, so any column order works. */
        fun readTrack(s: SQLiteStatement): EpisodeDto {
            fun i(name: String) = getColumnIndexOrThrow(s, name)
            fun text(name: String) = i(name).let { if (s.isNull(it)) null else s.getText(it) }
            fun long(name: String) = i(name).let { if (s.isNull(it)) null else s.getLong(it) }
            fun float(name: String) = i(name).let { if (s.isNull(it)) null else s.getDouble(it).toFloat() }
            return EpisodeDto(
                long("id")!!, text("content_hash")!!, text("uri")!!, text("file_path")!!, text("title")!!, text("artist")!!,
                text("album")!!, text("album_artist"), long("duration_ms")!!, long("track_number")?.toInt(),
                long("disc_number")?.toInt(), long("year")?.toInt(), text("genre"), long("sample_rate_hz")!!.toInt(),
                long("channel_count")!!.toInt(), long("bitrate_bps")?.toInt(), text("mime_type")!!, long("size_bytes")!!,
                long("date_modified")!!, long("encoder_delay_frames")!!.toInt(), long("encoder_padding_frames")!!.toInt(),
                float("rg_track_gain_db"), float("rg_track_peak"), float("rg_album_gain_db"), float("rg_album_peak"), long("kind")!!.toInt(),
            )
        }

        fun bindTrack(s: SQLiteStatement, e: EpisodeDto) {
            s.bindLong(1, e.id); s.bindText(2, e.contentHash); s.bindText(3, e.uri); s.bindText(4, e.filePath)
            s.bindText(5, e.title); s.bindText(6, e.artist); s.bindText(7, e.album); s.bindOrNull(8, e.albumArtist)
            s.bindLong(9, e.durationMs); s.bindOrNull(10, e.trackNumber?.toLong()); s.bindOrNull(11, e.discNumber?.toLong())
            s.bindOrNull(12, e.year?.toLong()); s.bindOrNull(13, e.genre); s.bindLong(14, e.sampleRateHz.toLong())
            s.bindLong(15, e.channelCount.toLong()); s.bindOrNull(16, e.bitrateBps?.toLong()); s.bindText(17, e.mimeType)
            s.bindLong(18, e.sizeBytes); s.bindLong(19, e.dateModified); s.bindLong(20, e.encoderDelayFrames.toLong())
            s.bindLong(21, e.encoderPaddingFrames.toLong()); s.bindOrNull(22, e.rgTrackGainDb); s.bindOrNull(23, e.rgTrackPeak)
            s.bindOrNull(24, e.rgAlbumGainDb); s.bindOrNull(25, e.rgAlbumPeak); s.bindLong(26, e.kind.toLong())
        }
    }
}
