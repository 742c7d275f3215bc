/*
 * Loads episodes from every stored playlist, running at most four repository calls at once. It
 * keeps up to five episodes from each playlist that loaded and returns the newest ones, up to a
 * limit. Failure is returned only when nothing was merged and every fetch failed.
 */
package unnamed

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import unnamed.EpisodeKey as Episode
import unnamed.KeyedLoader as PlaylistDao

class FetchAndMergeLoader(
    private val dao: PlaylistDao,
    private val repository: EpisodeRepository
) {

    /**
     * The limit must not be negative, since take throws on a negative count.
     */
    suspend fun load(limit: Int): Result<List<Episode>> = coroutineScope {
        val sources = dao.getAll()
        if (sources.isEmpty()) {
            return@coroutineScope Result.success(emptyList())
        }

        val limiter = Semaphore(4)

        val results = sources.map { source ->
            async {
                limiter.withPermit { repository.getPlaylistEpisodes(source) }
            }
        }.awaitAll()

        val loaded = results.mapNotNull { it.getOrNull() }
        // At most five episodes from each playlist; the merged list is sorted and cut to the limit below
        val merged = loaded.flatMap { it.items.take(5) }

        if (merged.isEmpty() && results.all { it.isFailure }) {
            return@coroutineScope Result.failure(results.first().exceptionOrNull() ?: IllegalStateException("Couldn't load"))
        }

        // Example: playlists yielding 8 episodes, a failure and 2 episodes merge 5 + 2 = 7, and a
        // limit of 3 keeps the three newest.
        Result.success(merged.sortedWith(compareByDescending<Episode> { it.info.publishedAtMs }).take(limit))
    }
}
