package unnamed

import androidx.room.Dao
import androidx.room.Query

/** The analysis side of DylaDatabase (analysisDao()). */
@Dao
interface AnalysisDao {
    /** Tracks of the music library (kind 0), the ones library analysis works through. */
    @Query("SELECT COUNT(*) FROM tracks WHERE kind = 0")
    suspend fun count(): Int
}
