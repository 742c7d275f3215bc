/*
 * Loads track records and titles on the context's dispatcher, keeping the last loaded list in
 * items and fetched titles in titleCache.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.withContext
import unnamed.Document as TrackRecord

class TrackSource(
    val context: AppContext,
    val repository: ConditionMapper,
) {
    var items: List<TrackRecord> = emptyList()

    val titleCache = ConcurrentHashMap<Long, String>()

    suspend fun loadItems(): List<TrackRecord> = withContext(context.dispatcher) { context.loadDocuments() }
        .also { items = it }

    fun getCachedTitle(id: Long): String? = titleCache[id]

    /**
     * Null titles are not cached.
     */
    suspend fun fetchTitle(id: Long): String? = withContext(context.dispatcher) { FetchTitleWork(context, id, null, 0.toByte()).run() as String? }
        ?.also { titleCache[id] = it }

    /**
     * Saves id and title pairs from items, which stays empty until loadItems has run.
     */
    suspend fun persistItems() = repository.save(items.map { it.id to it.title })
}
