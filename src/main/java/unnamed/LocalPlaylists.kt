package unnamed

import androidx.room.coroutines.createFlow
import androidx.room.util.performSuspending
import kotlinx.coroutines.flow.Flow

/** The library's playlists (tables playlist and playlist_track) on the playlist DAO of DylaDatabase. */
class LocalPlaylists(@JvmField val dao: PlaylistSync) {
    private val db get() = (dao as PlaylistSync_Impl).db

    /** Every playlist, newest first. */
    fun playlists(): Flow<List<PlaylistEntity>> = createFlow(db, false, arrayOf("playlist")) { connection ->
        connection.prepare("SELECT id, name, source, source_id, artwork_uri, created_at FROM playlist ORDER BY created_at DESC, id DESC").use {
            buildList { while (it.step()) add(it.readPlaylist()) }
        }
    }

    /** The playlist's tracks in order; entries whose track left the library are left out. */
    @Suppress("UNCHECKED_CAST")
    fun tracks(playlistId: Long): Flow<List<EpisodeDto>> =
        createFlow(db, false, arrayOf("playlist_track", "tracks")) { LongQuery(playlistId, 11)(it) as List<EpisodeDto> }

    /** Makes a playlist holding [hashes]; a blank name makes none (null). */
    suspend fun createPlaylist(name: String, source: String, sourceId: String?, hashes: List<String>, createdAt: Long, artworkUri: String?): Long? {
        if (name.isBlank()) return null
        val id = dao.insertPlaylist(PlaylistEntity(name = name.trim(), source = source, sourceId = sourceId, artworkUri = artworkUri, createdAt = createdAt)) ?: return null
        dao.insertItems(id, hashes, createdAt)
        return id
    }

    /** A blank name is refused (false) and the playlist keeps its name. */
    suspend fun rename(playlistId: Long, name: String): Boolean {
        if (name.isBlank()) return false
        DbRunner.runSuspending(db, false, true, StringLongUpdate(name.trim(), playlistId, 2))
        return true
    }

    suspend fun delete(playlistId: Long) {
        performSuspending(db, false, true) { connection ->
            for (sql in listOf("DELETE FROM playlist_track WHERE playlist_id = ?", "DELETE FROM playlist WHERE id = ?")) {
                connection.prepare(sql).use { it.bindLong(1, playlistId); it.step() }
            }
        }
    }
}
