/*
 * Turns one snapshot of loaded data into a FeedUiState, picking which source list becomes the
 * visible items by the current mode. Category counts, raw shows or episode pairs are each mapped
 * through HomeViewModel helpers, and a mode that matches no branch gets an empty list. Every call
 * also overwrites viewModel.loadRequests with the keys of all episode pairs, whatever the mode.
 * The toggle and selection come from displayState, and the empty-list message depends on the mode
 * only while nothing is loading.
 */
package unnamed

import com.garmetix.plugin.api.PodcastCategory

import java.util.Locale

internal class ShowStateCombiner(
    private val mode: FeedMode,
    private val viewModel: HomeViewModel,
    private val showId: String,
    private val displayState: UiState,
    private val filterOptions: Snapshot2,
) {

    fun combine(
        rawItems: List<RawEpisode>,
        episodePairs: List<Pair<EpisodeKey, Any?>>,
        podcastCategories: List<PodcastCategory>,
        isLoading: Boolean,
        statusText: String?,
    ): FeedUiState {
        val episodeItems: List<Any> = when {
            mode == ReloadAction -> {
                podcastCategories.map { category ->
                    val id = category.id
                    val title = category.title
                    val count = category.count
                    val speed = HomeViewModel.PLAYBACK_SPEEDS
                    // For example, 2,500,000 gives "2.5M episodes", and Locale.ROOT keeps the dot
                    // separator on any device. 12,345 gives "12K episodes" because integer
                    // division truncates, 7 gives "7 episodes", and zero or a negative count gives
                    // an empty label.
                    val label = if (count >= 1_000_000L) {
                        String.format(
                            Locale.ROOT,
                            "%.1fM episodes",
                            count / 1_000_000.0
                        )
                    } else if (count >= 1000L) {
                        "${count / 1000L}K episodes"
                    } else if (count > 0L) {
                        "$count episodes"
                    } else {
                        ""
                    }
                    CategoryItem(id, title, label, null, 248)
                }
            }

            mode == FetchAction || mode is Category -> {
                rawItems.map { raw -> HomeViewModel.toShowItem(raw) }
            }

            mode is ReadyAction || mode == InitAction -> {
                // The flag passed after filterOptions is true for InitAction and false for
                // ReadyAction. The second value of each pair is ignored.
                episodePairs.map { (episode, _) ->
                    HomeViewModel.toEpisodeItem(
                        viewModel,
                        episode,
                        null,
                        filterOptions,
                        mode !is ReadyAction,
                        null,
                        null,
                        48
                    )
                }
            }

            else -> emptyList()
        }

        val loadKeys = episodePairs.map { it.first.key() }
        viewModel.loadRequests.value = loadKeys

        // The cast throws if toggleState holds anything other than a non-null Boolean.
        val toggle = displayState.toggleState.value as Boolean
        val selectedIndex = displayState.selectedIndex
        val emptyMsg = if (!isLoading) {
            if (mode == InitAction) {
                "Follow shows to see their new episodes here"
            } else if (mode is ReadyAction) {
                "No episodes to play: this show's feed is offline or empty."
            } else {
                "Nothing here"
            }
        } else ""

        return FeedUiState(
            mode,
            showId,
            episodeItems,
            isLoading,
            statusText,
            toggle,
            null,
            null,
            null,
            selectedIndex,
            emptyMsg,
            960
        )
    }
}
