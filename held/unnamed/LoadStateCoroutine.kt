/*
 * Runs as a coroutine body that fills the shared uiState according to the action it was given,
 * using the owner's repositories and page-result helpers. Reload and fetch actions set step to 1
 * and clear loading on success, and on failure only set the error message. Refresh, category and
 * ready actions pass a page fetcher or loader to the owner's apply helpers. Each branch that
 * finishes without throwing ends by clearing pullTransform.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

internal class LoadStateCoroutine(
    private val action: LoadAction?,
    private val owner: EpisodePlayerViewModel,
    private val uiState: UiState,
    private val index: Int,
) : suspend CoroutineScope.() -> Unit {

    override suspend operator fun invoke(
        scope: CoroutineScope,
    ): Unit = with(owner) {
        // The with(owner) block reads repository once, and every branch uses that same instance.
        val r = repository
        when (action) {
            ReloadAction -> {
                r.listCategories().also { res ->
                    res.onSuccess {
                        uiState.categories.value = it
                        uiState.step = 1
                        uiState.loading.value = false
                    }
                    res.onFailure {
                        uiState.error.value = EpisodePlayerViewModel.errorMessage(it)
                    }
                }
            }

            RefreshAction -> applyShowPageResult(uiState, index, PageLoader(owner, index, null))
            is Category -> applyShowPageResult(uiState, index,
                ShowPageFetcher(owner, action, index, null, 0))

            is ReadyAction -> {
                // Only index 1 publishes the show. The action's show is set first, then replaced
                // by the openShow result, and if that call fails, getOrNull yields null and the
                // first value stays.
                if (index == 1) {
                    uiState.showRef.value = action.show
                    r.openShow(action.show.id()).getOrNull()?.let { uiState.showRef.value = it }
                }
                applyPageResult(uiState, index, ShowPageFetcher(owner, action, index, null, 1))
            }

            FetchAction -> {
                libraryRepository.fetchInScope(60).also { res ->
                    res.onSuccess {
                        // Each episode is paired with null.
                        uiState.episodes.value = it.map { episode -> episode to null }
                        uiState.step = 1
                        uiState.loading.value = false
                    }
                    res.onFailure {
                        uiState.error.value = EpisodePlayerViewModel.errorMessage(it)
                    }
                }
            }

            else -> {
                // A null action or any unmatched action only advances step, leaving loading and
                // error untouched.
                uiState.step = 1
            }
        }
        uiState.pullTransform.value = false
    }
}
