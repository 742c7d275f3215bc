package unnamed

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/** A row of the playlist table; [source] is the owner ("local", a plugin id), [sourceId] its remote id. */
data class PlaylistEntity(
    val id: Long = 0,
    val name: String,
    val source: String,
    val sourceId: String?,
    val artworkUri: String? = null,
    val createdAt: Long,
)

/** Room implementation of [PlaylistSync] (DylaDatabase.podcastDao()). */
class PlaylistSync_Impl(@JvmField val db: RoomDatabase) : PlaylistSync {
    companion object {
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}

/** Checks on stored artwork values. */
object UriChecks {
    fun isFileUri(s: String?): Boolean = s != null && s.startsWith("file:")
}

internal fun SQLiteStatement.readPlaylist() = PlaylistEntity(
    id = getLong(0), name = getText(1), source = getText(2), sourceId = if (isNull(3)) null else getText(3),
    artworkUri = if (isNull(4)) null else getText(4), createdAt = getLong(5),
)

private const val PLAYLIST_COLUMNS = "id, name, source, source_id, artwork_uri, created_at"

/** Kind 3: the playlist of a source with a remote id; kind 2: the source's local playlist of that name. */
class StringPairQuery(private val source: String, private val second: String, private val kind: Int) : (SQLiteConnection) -> Any? {
    override fun invoke(connection: SQLiteConnection): Any? {
        val sql = if (kind == 3) "SELECT $PLAYLIST_COLUMNS FROM playlist WHERE source = ? AND source_id = ?"
        else "SELECT $PLAYLIST_COLUMNS FROM playlist WHERE source = ? AND source_id IS NULL AND name = ? COLLATE NOCASE LIMIT 1"
        return connection.prepare(sql).use {
            it.bindText(1, source); it.bindText(2, second)
            if (it.step()) it.readPlaylist() else null
        }
    }
}

/** Sets one text column of playlist [id]: kind 0 source_id, 1 artwork_uri, 2 name. */
class StringLongUpdate(private val text: String, private val id: Long, private val kind: Int) : (SQLiteConnection) -> Any? {
    override fun invoke(connection: SQLiteConnection): Any? {
        val column = when (kind) { 0 -> "source_id"; 1 -> "artwork_uri"; else -> "name" }
        connection.prepare("UPDATE playlist SET $column = ? WHERE id = ?").use {
            it.bindText(1, text); it.bindLong(2, id); it.step()
        }
        return Unit
    }
}

/** Playlist reads by id: 10 its hashes in order, 11 its tracks in order, 12 its last position (-1 when empty), 13 the playlist, 14 its hashes. */
class LongQuery(private val id: Long, private val kind: Int) : (SQLiteConnection) -> Any? {
    override fun invoke(connection: SQLiteConnection): Any? = when (kind) {
        13 -> connection.prepare("SELECT $PLAYLIST_COLUMNS FROM playlist WHERE id = ?").use {
            it.bindLong(1, id)
            if (it.step()) it.readPlaylist() else null
        }
        11 -> connection.prepare(
            "SELECT t.* FROM playlist_track pt JOIN tracks t ON t.content_hash = pt.content_hash WHERE pt.playlist_id = ? ORDER BY pt.position ASC"
        ).use {
            it.bindLong(1, id)
            TrackStore_Impl.readTracks(it)
        }
        12 -> connection.prepare("SELECT COALESCE(MAX(position), -1) FROM playlist_track WHERE playlist_id = ?").use {
            it.bindLong(1, id)
            if (it.step()) it.getLong(0).toInt() else -1
        }
        else -> connection.prepare(
            if (kind == 10) "SELECT content_hash FROM playlist_track WHERE playlist_id = ? ORDER BY position ASC"
            else "SELECT content_hash FROM playlist_track WHERE playlist_id = ?"
        ).use {
            it.bindLong(1, id)
            val hashes = ArrayList<String>()
            while (it.step()) hashes.add(it.getText(0))
            hashes
        }
    }
}

/** Moves [hash] to [index] within playlist [playlistId]. */
class TrackIndexUpdate(private val playlistId: Long, private val index: Int, private val hash: String) : (SQLiteConnection) -> Any? {
    override fun invoke(connection: SQLiteConnection): Any? {
        connection.prepare("UPDATE playlist_track SET position = ? WHERE playlist_id = ? AND content_hash = ?").use {
            it.bindLong(1, index.toLong()); it.bindLong(2, playlistId); it.bindText(3, hash); it.step()
        }
        return Unit
    }
}

/** Kind 7 inserts a playlist (its id, or -1 when a row holds its source id); kind 8 inserts playlist entries. */
class EntityInsert(private val dao: PlaylistSync_Impl, private val value: Any, private val kind: Int) : (SQLiteConnection) -> Any? {
    override fun invoke(connection: SQLiteConnection): Any? =
        if (kind == 7) PLAYLIST.insertAndReturnId(connection, value as PlaylistEntity)
        else { @Suppress("UNCHECKED_CAST") ENTRIES.insert(connection, value as List<PlaylistTrackEntity>); Unit }

    private companion object {
        val PLAYLIST = object : EntityInsertAdapter<PlaylistEntity>() {
            override fun createQuery() = "INSERT OR IGNORE INTO `playlist` (`name`,`source`,`source_id`,`artwork_uri`,`created_at`) VALUES (?,?,?,?,?)"
            override fun bind(statement: SQLiteStatement, entity: PlaylistEntity) {
                statement.bindText(1, entity.name); statement.bindText(2, entity.source)
                entity.sourceId?.let { statement.bindText(3, it) } ?: statement.bindNull(3)
                entity.artworkUri?.let { statement.bindText(4, it) } ?: statement.bindNull(4)
                statement.bindLong(5, entity.createdAt)
            }
        }
        val ENTRIES = object : EntityInsertAdapter<PlaylistTrackEntity>() {
            override fun createQuery() = "INSERT OR IGNORE INTO `playlist_track` (`playlist_id`,`content_hash`,`position`,`added_at`) VALUES (?,?,?,?)"
            override fun bind(statement: SQLiteStatement, entity: PlaylistTrackEntity) {
                statement.bindLong(1, entity.playlistId); statement.bindText(2, entity.contentHash)
                statement.bindLong(3, entity.position.toLong()); statement.bindLong(4, entity.addedAtEpochSeconds)
            }
        }
    }
}
