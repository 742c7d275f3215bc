package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Loads one page of a search in the given mode into [state]. Transcript results are
 * merged with the ones already shown, without repeating an item, and their highlights
 * are kept by item id. The loading flag is cleared at the end.
 */
internal suspend fun CoroutineScope.runSearch(
    mode: SearchMode,
    viewModel: SearchViewModel,
    state: SearchState,
    page: Int,
    query: String,
) {
    // The branch follows the declaration order of SearchMode. Reordering its constants changes
    // which search runs.
    when (mode.ordinal) {
        0 -> viewModel.fetchPage(state, page, searchPageLoader(viewModel, query, page, 0))
        1 -> viewModel.fetchAlternatePage(state, page, searchPageLoader(viewModel, query, page, 1))
        // distinctBy keeps the first occurrence, so an item already shown keeps its earlier
        // snippet. New highlights replace older ones with the same id.
        2 -> viewModel.repository.searchTranscripts(query, page).fold(
            onSuccess = { found ->
                state.results.value = (state.results.value + found.matches.map { (item, match) -> item to match.snippet })
                    .distinctBy { it.first.id }
                state.page = page
                state.hasMore.value = found.hasMore
                viewModel.transcriptHighlights.value = viewModel.transcriptHighlights.value +
                    found.matches.associate { (item, match) -> item.id to match.highlights }
                if (page == 1 && found.matches.isNotEmpty()) {
                    // The follow-up runs only for page 1 with at least one match. It is launched,
                    // not awaited, so loading is cleared before it finishes.
                    launch(block = transcriptFollowUp(state, viewModel, query, found, 4))
                }
            },
            onFailure = { error -> state.error.value = SearchViewModel.errorMessage(error) },
        )
        else -> throw NoWhenBranchMatchedException()
    }
    state.loading.value = false
}
