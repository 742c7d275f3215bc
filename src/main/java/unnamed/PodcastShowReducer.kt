/*
 * Suspending state reducer for a podcast feed. For a ReadyAction it rebuilds the header from the
 * show, marking it subscribed when its key is in ids; any other action returns the state
 * unchanged.
 */
package unnamed

import com.garmetix.plugin.api.PodcastShow
import unnamed.PluginPodcastShow as ShowEntry

class PodcastShowReducer(
    val source: LoadAction,
    val ids: Set<String>,
) : suspend (FeedUiState, ShowEntry?) -> FeedUiState {
    override suspend fun invoke(state: FeedUiState, entry: ShowEntry?): FeedUiState {
        if (source is ReadyAction) {
            // A non-null entry takes precedence over the action's own show.
            val show = entry ?: source.show
            val podcastShow: PodcastShow = show.show
            return state.copy(
                header = FeedHeader(
                    title = podcastShow.title,
                    author = podcastShow.author,
                    artworkUrl = podcastShow.artworkUrl,
                    description = podcastShow.description,
                    episodeCount = podcastShow.episodeCount,
                    isSubscribed = ids.contains(show.key()),
                ),
            )
        }
        return state
    }
}
