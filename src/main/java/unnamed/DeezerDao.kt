package unnamed

import androidx.room.Dao
import androidx.room.RoomDatabase

/** A DAO DylaDatabase_Impl builds but exposes through no accessor; no code queries it. */
@Dao
interface DeezerDao

class DeezerDao_Impl(@JvmField val database: RoomDatabase) : DeezerDao
