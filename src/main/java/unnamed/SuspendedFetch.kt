package unnamed

import unnamed.EpisodePlayerViewModel as HomeViewModel

/** a deferred search; `kind` picks the shows or episodes search */
class SuspendedFetch(private val kind: Byte, private val repository: HomeViewModel, private val query: String, private val limit: Int) {
    /**
     * kind 0 searches shows; any other byte searches episodes.
     */
    suspend operator fun invoke(): Result<Any?> = if (kind == 0.toByte()) repository.repository.searchShows(query, limit) else
        repository.repository.searchEpisodes(query, limit)
}
