/*
 * Builds a FeedUiState from the captured snapshot, display state, list mode, query text and filter
 * options, plus five per-call values: raw episodes, ref/title pairs, an end flag, a cursor token
 * and a loading flag.
 */
package unnamed

class SearchResultsLambda(
    val state: SearchSnapshot,
    val mapper: EpisodePlayerViewModel,
    val viewModel: DisplayState,
    val params: ListMode,
    val queryText: String,
    val resolver: FilterOptions
) : suspend (List<RawEpisode>, List<Pair<EpisodeRef, String>>, Boolean, String?, Boolean) -> FeedUiState {
    /**
     * The end flag feeds both followed and the empty text: true gives "", false gives "No
     * results".
     */
    override suspend fun invoke(
        limit: List<RawEpisode>,
        start: List<Pair<EpisodeRef, String>>,
        end: Boolean,
        token: String?,
        loading: Boolean
    ): FeedUiState = FeedUiState(
        leaf = params,
        queryText,
        episodes = when (state.tab) {
            // On the Shows tab only the raw episodes are mapped, and the ref/title pairs are
            // ignored.
            ActionKind.Shows -> limit.map(EpisodePlayerViewModel::toShowItem)

            else -> {
                // Other tabs map each pair and look up highlight languages by the ref's key,
                // falling back to an empty list.
                start.map { (r, title) ->
                    mapper.toEpisodeItem(
                        ref = r,
                        title = title,
                        resolver = resolver,
                        langs = state.highlights[r.key()].orEmpty()
                    )
                }
            }
        },
        followed = end,
        cursor = token,
        loading = loading,
        error = if (state.tab == ActionKind.Transcripts) viewModel.errorMessage.value else null,
        query = state.query,
        tab = state.tab,
        clipboard = viewModel.clipboard,
        empty = if (end) "" else "No results"
    )
}
