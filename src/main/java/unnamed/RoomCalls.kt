package unnamed

import androidx.room.RoomDatabase
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection

/** Room's DBUtil.performSuspending / performInTransactionSuspending under the names the DAOs call. */
object ContextResolver {
    suspend fun runOnDatabase(database: RoomDatabase, readOnly: Boolean, inTransaction: Boolean, callable: (SQLiteConnection) -> Any?): Any? =
        performSuspending(database, readOnly, inTransaction, callable)

    @Suppress("UNCHECKED_CAST")
    suspend fun <R> performQuery(database: RoomDatabase, readOnly: Boolean, inTransaction: Boolean, callable: (SQLiteConnection) -> Any?): R =
        performSuspending(database, readOnly, inTransaction, callable) as R

    suspend fun <R> runInTransaction(database: RoomDatabase, block: suspend () -> R): R = performInTransactionSuspending(database, block)
}

/** Same as [ContextResolver.runOnDatabase], untyped. */
object DbRunner {
    suspend fun runSuspending(database: RoomDatabase, readOnly: Boolean, inTransaction: Boolean, callable: (SQLiteConnection) -> Any?): Any? =
        performSuspending(database, readOnly, inTransaction, callable)
}

/** TrackRepository and KeyedLoader are the Room DAO classes themselves; PlaylistSync's is PlaylistSync_Impl. */
typealias TrackRepository_Impl = TrackRepository
typealias KeyedLoader_Impl = KeyedLoader
typealias PlaylistSyncImpl = PlaylistSync_Impl
