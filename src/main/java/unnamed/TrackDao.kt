/*
 * Room DAO for the tracks table. Finding by path or by id returns the first matching row, or null
 * if none matches. Finding by an id list returns every match, and upsertAll inserts or replaces a
 * batch.
 */
package unnamed

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface TrackDao {

    @Query("SELECT * FROM tracks WHERE path = :path LIMIT 1")
    suspend fun findByPath(path: String): Track?

    @Query("SELECT * FROM tracks WHERE id = :id LIMIT 1")
    suspend fun findById(id: Long): Track?

    @Query("SELECT * FROM tracks WHERE id IN (:ids)")
    suspend fun findByIds(ids: List<Long>): List<Track>

    @Upsert
    suspend fun upsertAll(tracks: List<Track>)

}
