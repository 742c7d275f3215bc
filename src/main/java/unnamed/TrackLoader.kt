package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Reads the music library: one track by id, songs by a typed search, grouped, and the favourites. */
class TrackLoader(@JvmField val dao: TrackStore) {

    suspend fun load(id: Long): EpisodeDto? = dao.findById(id)

    /**
     * Punctuation counts as a space and runs of spaces as one; ASCII letters are matched in lower
     * case (the index folds no others), so AND, OR, NOT and NEAR are plain words;
     * a blank query lists every song, any other is a prefix match
     * on the full-text index ("lo fi" is queried as "lo fi*").
     */
    fun search(query: String): Flow<List<EpisodeDto>> {
        val clean = query.replace(Regex("[A-Z]+")) { it.value.lowercase() }.replace(symbolPattern, " ").trim().replace(spacePattern, " ").trim()
        return if (clean.isEmpty()) dao.observeSongs() else dao.search(clean + "*")
    }

    /** Songs by artist, album or genre, each group in title order; blank values group as "Unknown …". */
    fun artists(): Flow<Map<String, List<EpisodeDto>>> = grouped { it.artist.ifBlank { "Unknown artist" } }
    fun albums(): Flow<Map<String, List<EpisodeDto>>> = grouped { it.album.ifBlank { "Unknown album" } }
    fun genres(): Flow<Map<String, List<EpisodeDto>>> = grouped { it.genre?.takeIf(String::isNotBlank) ?: "Unknown genre" }

    private fun grouped(key: (EpisodeDto) -> String) =
        dao.observeSongs().map { songs -> songs.groupBy(key).toSortedMap(String.CASE_INSENSITIVE_ORDER.thenBy { it }) }

    /** The songs among [ids] (the favourites SettingsRepository keeps), in the order stored; ids no longer in the library are left out. */
    fun favourites(ids: Flow<Set<Long>>): Flow<List<EpisodeDto>> = ids.map { it.mapNotNull { id -> dao.findById(id) }.filter { song -> song.kind == 0 } }

    companion object {
        @JvmField
        val spacePattern = Regex("\\s+")

        @JvmField
        val symbolPattern = Regex("[^\\p{L}\\p{N}\\s]")
    }
}
