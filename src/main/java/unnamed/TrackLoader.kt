package unnamed

import androidx.room.util.performSuspending
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Reads the music library: one track by id, songs by a typed search, grouped, and the favourites. */
class TrackLoader(@JvmField val dao: TrackStore) {

    suspend fun load(id: Long): EpisodeDto? = dao.findById(id)

    /**
     * Runs of spaces count as one; a blank query lists every song, any other is a prefix match
     * on the full-text index ("lo fi" is queried as "lo fi*").
     */
    fun search(query: String): Flow<List<EpisodeDto>> {
        val clean = query.trim().replace(spacePattern, " ").trim()
        return if (clean.isEmpty()) dao.observeSongs() else dao.search(clean + "*")
    }

    /** Songs by artist, album or genre, each group in title order; blank values group as "Unknown …". */
    fun artists(): Flow<Map<String, List<EpisodeDto>>> = grouped { it.artist.ifBlank { "Unknown artist" } }
    fun albums(): Flow<Map<String, List<EpisodeDto>>> = grouped { it.album.ifBlank { "Unknown album" } }
    fun genres(): Flow<Map<String, List<EpisodeDto>>> = grouped { it.genre?.takeIf(String::isNotBlank) ?: "Unknown genre" }

    private fun grouped(key: (EpisodeDto) -> String) =
        dao.observeSongs().map { songs -> songs.groupBy(key).toSortedMap(String.CASE_INSENSITIVE_ORDER) }

    private val db get() = (dao as TrackStore_Impl).database

    /** Favourite songs, the latest first. */
    suspend fun favourites(): List<EpisodeDto> = performSuspending(db, true, false) { connection ->
        connection.prepare(
            "SELECT t.* FROM favourites f JOIN tracks t ON t.content_hash = f.content_hash WHERE t.kind = 0 ORDER BY f.added_at DESC"
        ).use(TrackStore_Impl::readTracks)
    }

    /** Adds the song to the favourites or takes it out; true when it is a favourite now. */
    suspend fun toggleFavourite(contentHash: String): Boolean = performSuspending(db, false, true) { connection ->
        val removed = connection.prepare("DELETE FROM favourites WHERE content_hash = ?").use { it.bindText(1, contentHash); it.step() }
            .let { connection.prepare("SELECT changes()").use { it.step(); it.getLong(0) > 0 } }
        if (!removed) connection.prepare("INSERT INTO favourites (content_hash, added_at) VALUES (?, ?)").use {
            it.bindText(1, contentHash); it.bindLong(2, System.currentTimeMillis()); it.step()
        }
        !removed
    }

    companion object {
        @JvmField
        val spacePattern = Regex("\\s+")
    }
}
