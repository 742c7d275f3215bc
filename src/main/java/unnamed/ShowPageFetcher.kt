package unnamed

import com.garmetix.plugin.api.ShowSort
import unnamed.EpisodePlayerViewModel as HomeViewModel
import unnamed.Category as ShowsLoadAction
import unnamed.ReadyAction as EpisodesLoadAction

/**
 * fetchShows needs a ShowsLoadAction source and fetchEpisodes an EpisodesLoadAction; otherwise the
 * cast throws.
 */
class ShowPageFetcher(
    val repository: HomeViewModel,
    val source: LoadAction,
    val pageIndex: Int,
) {
    /** Fetches one page of the source's shows, sorted by [ShowSort.Popular]. */
    suspend fun fetchShows() =
        repository.repository.browseShows((source as ShowsLoadAction).key, ShowSort.Popular, pageIndex)

    /** Fetches one page of episodes for the source's show. */
    suspend fun fetchEpisodes() =
        repository.repository.listEpisodes((source as EpisodesLoadAction).show.key(), pageIndex)
}
