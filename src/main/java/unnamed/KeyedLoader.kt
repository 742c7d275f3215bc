/*
 * Wraps a Room database with two upsert adapters, built alike except for selector bytes 0 and 1,
 * and a suspending lookup by song id.
 */
package unnamed

import androidx.room.RoomDatabase as AppDatabase
import unnamed.PodcastEpisodeEntity as SourceLoader
import unnamed.UpsertAdapter as ValueHolder

class KeyedLoader(
    val client: AppDatabase,
) {
    val primaryCache = ValueHolder(InsertStatementAdapter(0.toByte()), CacheKeyFactory(0.toByte()), 3.toByte())
    val secondaryCache = ValueHolder(InsertStatementAdapter(1.toByte()), CacheKeyFactory(1.toByte()), 3.toByte())

    /**
     * Runs ContextResolver.performQuery on the database with two boolean flags and a QueryAction
     * holding the id, returning its nullable result unchanged.
     */
    suspend fun load(songId: String): SourceLoader? = ContextResolver.performQuery(
        client,
        true,
        false,
        QueryAction(songId, 19.toByte()),
    )
}
