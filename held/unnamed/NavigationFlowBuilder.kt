/*
 * Turns the navigation stack, feed filter options, a search snapshot and a watched set into one
 * flow of feed screen state for the screen on top of the stack. The home, follows and in-progress
 * screens, and search while it shows suggestions, get a one-value flow built from the data passed
 * in. Search results and every other screen merge the live flows of the matching view model state.
 * Three top-level helpers each bundle five flows into one object with combine, which emits only
 * after every source has emitted once and then again on each change.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf

class NavigationFlowBuilder(private val viewModel: EpisodePlayerViewModel) {

    /**
     * The stack must not be empty, since last() throws NoSuchElementException on an empty list.
     * The base, searchSnapshot and watched arguments are read once per call, so the returned flow
     * keeps using those values and a later change needs a new build call.
     */
    suspend fun build(
        stack: List<LoadAction>,
        base: FilterOptions,
        searchSnapshot: SearchSnapshot,
        watched: Set<String>
    ): Flow<FeedUiState> {
        // With a stack of [Home, Follows] the title comes from the Home entry; with a single entry
        // getOrNull(-1) yields null and the title falls back to "Home".
        val action = stack.last()
        // The entry below the top of the stack supplies the title
        val title = stack.getOrNull(stack.size - 2)?.title ?: "Home"

        when (action) {
            LoadAction.Home -> {
                return flowOf(FeedUiState(
                    action,
                    title,
                    base.home,
                    false,
                    null,
                    false,
                    navigationConfig = viewModel.stateFor(action).navigationConfig
                ))
            }
            LoadAction.Follows -> {
                val cards = base.follows.map { viewModel.toShowItem(it) }
                return flowOf(FeedUiState(
                    action,
                    title,
                    cards,
                    false,
                    null,
                    false,
                    navigationConfig = viewModel.stateFor(action).navigationConfig,
                    subtitle = "Follow a show from its page to see it here"
                ))
            }
            LoadAction.InProgress -> {
                // Each in-progress pair is an episode and its saved position, widened to Long for
                // the card's playback position, with null passed as the second argument.
                val cards = base.inProgress.map { (episode, pos) ->
                    viewModel.toEpisodeItem(
                        episode,
                        null,
                        base,
                        playbackPosition = pos.toLong()
                    )
                }
                return flowOf(FeedUiState(
                    action,
                    title,
                    cards,
                    false,
                    null,
                    false,
                    navigationConfig = viewModel.stateFor(action).navigationConfig,
                    subtitle = "Nothing started"
                ))
            }
            LoadAction.Search -> {
                // Example: with "news" submitted, a field of "news " trims to "news" and shows
                // results; a field of "newsx" with any suggestion shows suggestions; "newsx" with
                // no suggestions still shows results for "news".
                val query = searchSnapshot.submitted
                val suggestions = searchSnapshot.suggestions
                // Suggestions stay until a query is submitted and either still matches the field or nothing is suggested
                if (query.isBlank() || (searchSnapshot.query.trim() != searchSnapshot.submitted && suggestions.any())) {
                    val cards = suggestions.map { viewModel.toShowItem(it) }
                    val tab = searchSnapshot.tab
                    return flowOf(FeedUiState(
                        action,
                        title,
                        cards,
                        false,
                        null,
                        false,
                        query = searchSnapshot.query,
                        searchTab = tab,
                        navigationConfig = viewModel.searchStateFor(tab).navigationConfig,
                        subtitle = "Search shows, episodes, and what was said in them"
                    ))
                }
                // Results come from the state for the snapshot's tab. The loader gets the
                // submitted query, but the outer copy replaces it with the field text and adds the
                // live suggestions, so the search field keeps showing what was typed.
                val state = viewModel.searchStateFor(searchSnapshot.tab)
                return combine(
                    combine(
                        state.loadState,
                        state.items,
                        state.transcriptLoad,
                        state.transcriptItems,
                        state.exhausted
                    ) { episodeLoad, episodeItems, transcriptLoad, transcriptItems, exhausted ->
                        SearchResultsUiLoader(
                            query = query,
                            tab = searchSnapshot.tab,
                            type = action,
                            title = title,
                            episodeState = episodeLoad,
                            episodeCards = episodeItems,
                            transcriptState = transcriptLoad,
                            transcriptItems = transcriptItems,
                            exhausted = exhausted
                        )
                    },
                    state.suggestions
                ) { state, suggestions -> state.copy(query = searchSnapshot.query, suggestions = suggestions) }
            }
            else -> {
                // The five flows reach ShowCombiner by position, so transcriptLoad becomes watched
                // and transcriptItems becomes listened. When the setting flow emits true, cards
                // whose id is in the watched set given to build are dropped, so watched {"a"}
                // turns cards a, b into b; false passes the state through unchanged.
                val state = viewModel.stateFor(action)
                return combine(
                    combine(
                        state.loadState,
                        state.items,
                        state.dailyShow,
                        state.transcriptLoad,
                        state.transcriptItems
                    ) { state, episodeCards, dailyShow, observed, watchLater ->
                        ShowCombiner(
                            type = action,
                            title = title,
                            showState = state,
                            episodeCards = episodeCards,
                            base = base,
                            dailyShow = dailyShow,
                            watched = observed,
                            listened = watchLater
                        )
                    },
                    state.setting
                ) { state, setting ->
                    if (setting) state.copy(episodeCards = state.episodeCards.filterNot { it.id in watched }) else state
                }
            }
        }
    }
}

/**
 * The status pair is destructured, so its Boolean and its String become two separate fields of the
 * content state.
 */
fun combineContentState(
    source: Flow<ContentSource>,
    items: Flow<List<FeedItem>>,
    playback: Flow<PlaybackInfo>,
    text: Flow<String>,
    status: Flow<Pair<Boolean, String>>
): Flow<ContentUiState> = combine(source, items, playback, text, status) { source, items, playback, text, (flag, label) ->
    ContentUiState(source, items, playback, text, flag, label)
}

fun combineFilterOptions(
    home: Flow<List<FeedItem>>,
    follows: Flow<List<Show>>,
    inProgress: Flow<List<Pair<Episode, Long>>>,
    firstLookup: Flow<Map<String, Long>>,
    secondLookup: Flow<Map<String, Long>>
): Flow<FilterOptions> = combine(home, follows, inProgress, firstLookup, secondLookup) { home, follows, inProgress, firstLookup, secondLookup ->
    FilterOptions(home, follows, inProgress, firstLookup, secondLookup)
}

fun combineSearchSnapshot(
    query: Flow<String>,
    submitted: Flow<String>,
    tab: Flow<SearchTab>,
    suggestions: Flow<List<Show>>,
    lookup: Flow<Map<String, Long>>
): Flow<SearchSnapshot> = combine(query, submitted, tab, suggestions, lookup) { query, submitted, tab, suggestions, lookup ->
    SearchSnapshot(query, submitted, tab, suggestions, lookup)
}
