package unnamed

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending

/** Room implementation of [AnalysisDao]. */
class AnalysisDao_Impl(@JvmField val database: RoomDatabase) : AnalysisDao {
    override suspend fun count(): Int = performSuspending(database, true, false) { connection ->
        connection.prepare("SELECT COUNT(*) FROM tracks WHERE kind = 0").use { if (it.step()) it.getLong(0).toInt() else 0 }
    }
}
