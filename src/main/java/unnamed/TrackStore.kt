/*
 * Room data access for the tracks table that keeps saved per-track data attached when a track's
 * content hash changes. upsertAll reads the current rows for the incoming ids, writes the new
 * rows, then checks each id whose stored hash differs from the incoming one. When no track is left
 * with the old hash, deleteTrack moves plays, bookmarks, favourites, checkpoints and,
 * conditionally, playback positions to the new hash inside one transaction. The remaining queries
 * look up or delete tracks and expose songs, kind 0, as Flows sorted by title without regard to
 * case.
 */
package unnamed

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow
import kotlin.math.abs

@Dao
interface TrackStore {
    /** Upserts [episodes] and carries saved data over for tracks whose content changed. */
    @Transaction
    suspend fun upsertAll(episodes: List<EpisodeDto>) {
        // An empty list returns before any query runs.
        if (episodes.isEmpty()) {
            return
        }
        val ids = ArrayList<Long>(episodes.size)
        for (episode in episodes) {
            ids.add(episode.id)
        }
        val existingRows = ArrayList<TrackRow>()
        // Ids are looked up 900 at a time so each IN list stays below SQLite's bound-parameter
        // limit.
        for (bucket in ids.chunked(900)) {
            existingRows.addAll(findExisting(bucket))
        }
        // This map is filled before upsertTracks runs, so it holds each track's hash from before
        // this call.
        val existingById = HashMap<Long, TrackRow>()
        for (row in existingRows) {
            existingById[row.id()] = row
        }
        // Counts taken after this write see the new hashes, so an old hash still used by another
        // track keeps its saved data.
        upsertTracks(episodes)
        for (episode in episodes) {
            val existing = existingById[episode.id]
            // Tracks not stored before, or with an unchanged hash, have nothing to move.
            if (existing == null || existing.contentHash() == episode.contentHash) {
                continue
            }
            // Data is only moved once no track refers to the old content any more.
            if (countByContentHash(existing.contentHash()) <= 0) {
                // For example, 180000 ms against 180700 ms differs by 700 and counts as close;
                // against 182500 ms it differs by 2500, and playback positions are left on the old
                // hash.
                val durationClose = abs(existing.durationMs() - episode.durationMs) <= 1_000L
                deleteTrack(existing.contentHash(), episode.contentHash, durationClose)
            }
        }
    }

    @Query("SELECT id, content_hash, duration_ms FROM tracks WHERE id IN (:ids)")
    suspend fun findExisting(ids: List<Long>): List<TrackRow>

    @Upsert
    suspend fun upsertTracks(episodes: List<EpisodeDto>)

    @Query("SELECT * FROM tracks WHERE id = :id")
    suspend fun findById(id: Long): EpisodeDto?

    @Query("SELECT id, file_path, date_modified FROM tracks")
    suspend fun getMediaStoreItems(): List<IdAndModified>

    @Query("DELETE FROM tracks WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<Long>)

    /** The music library's songs by title. */
    @Query("SELECT * FROM tracks WHERE kind = 0 ORDER BY title COLLATE NOCASE ASC")
    fun observeSongs(): Flow<List<EpisodeDto>>

    /** Songs whose title, artist or album match the full-text [query]. */
    @Query("SELECT tracks.* FROM tracks JOIN tracks_fts ON tracks.rowid = tracks_fts.rowid WHERE tracks_fts MATCH :query AND tracks.kind = 0 ORDER BY tracks.title COLLATE NOCASE ASC")
    fun search(query: String): Flow<List<EpisodeDto>>

    /**
     * Returns 0 once no track row carries the hash.
     */
    @Query("SELECT COUNT(*) FROM tracks WHERE content_hash = :contentHash")
    suspend fun countByContentHash(contentHash: String): Int

    /**
     * OR IGNORE skips rows whose move would clash with a row already on the new hash; the
     * following clear then deletes those leftovers.
     */
    @Query("UPDATE OR IGNORE track_plays SET content_hash = :newHash WHERE content_hash = :oldHash")
    suspend fun movePlaysInternal(oldHash: String, newHash: String)

    @Query("DELETE FROM track_plays WHERE content_hash = :contentHash")
    suspend fun clearPlaysInternal(contentHash: String)

    @Query("UPDATE OR IGNORE bookmarks SET content_hash = :newHash WHERE content_hash = :oldHash")
    suspend fun moveBookmarksInternal(oldHash: String, newHash: String)

    @Query("DELETE FROM bookmarks WHERE content_hash = :contentHash")
    suspend fun clearBookmarksInternal(contentHash: String)

    @Query("UPDATE OR IGNORE favourites SET content_hash = :newHash WHERE content_hash = :oldHash")
    suspend fun moveFavouritesInternal(oldHash: String, newHash: String)

    @Query("DELETE FROM favourites WHERE content_hash = :contentHash")
    suspend fun clearFavouritesInternal(contentHash: String)

    @Query("UPDATE OR IGNORE checkpoints SET content_hash = :newHash WHERE content_hash = :oldHash")
    suspend fun moveCheckpointsInternal(oldHash: String, newHash: String)

    @Query("DELETE FROM checkpoints WHERE content_hash = :contentHash")
    suspend fun clearCheckpointsInternal(contentHash: String)

    @Query("UPDATE OR IGNORE playback_positions SET content_hash = :newHash WHERE content_hash = :oldHash")
    suspend fun moveResumeReferencesInternal(oldHash: String, newHash: String)

    @Query("DELETE FROM playback_positions WHERE content_hash = :contentHash")
    suspend fun clearResumeReferencesInternal(contentHash: String)

    /**
     * Moves saved rows from the old content hash [trackId] to [contentHash] and drops the old ones.
     * Playback positions are only carried over when [isAvailable] is set.
     */
    @Transaction
    suspend fun deleteTrack(trackId: String, contentHash: String, isAvailable: Boolean) {
        // Each move must run before its clear, or the clear would delete the rows that were meant
        // to move.
        movePlaysInternal(trackId, contentHash)
        clearPlaysInternal(trackId)
        moveBookmarksInternal(trackId, contentHash)
        clearBookmarksInternal(trackId)
        moveFavouritesInternal(trackId, contentHash)
        clearFavouritesInternal(trackId)
        moveCheckpointsInternal(trackId, contentHash)
        clearCheckpointsInternal(trackId)
        // When this flag is false, playback positions are neither moved nor cleared and stay on
        // the old hash.
        if (isAvailable) {
            moveResumeReferencesInternal(trackId, contentHash)
            clearResumeReferencesInternal(trackId)
        }
    }
}
