/*
 * Factories for coroutine blocks that act on a LibraryViewModel: folder exclusion changes followed
 * by reload(true), an unsubscribe, and two link import flows. Both import flows first set
 * viewState to Import, then replace it with the outcome of readLinkPreview. A failure sets
 * ErrorResult with the exception message or a fixed fallback.
 */
package unnamed

import android.util.Log
import kotlinx.coroutines.CoroutineScope

/**
 * reload(true) runs only after the prefs call returns, in the same block.
 */
fun excludeFolder(viewModel: LibraryViewModel, path: String): suspend CoroutineScope.() -> Unit = {
    viewModel.prefs.addExcludedFolder(path)
    viewModel.reload(true)
}

fun includeFolder(viewModel: LibraryViewModel, path: String): suspend CoroutineScope.() -> Unit = {
    viewModel.prefs.removeExcludedFolder(path)
    viewModel.reload(true)
}

fun unsubscribe(viewModel: LibraryViewModel, entryId: String): suspend CoroutineScope.() -> Unit = {
    viewModel.subscriptions.unsubscribe(entryId)
}

// A single item skips the results and imports directly; a collection opens the preview.
fun importLink(viewModel: LibraryViewModel, link: String): suspend CoroutineScope.() -> Unit = {
    val importer = viewModel.importer
    val viewState = viewModel.viewState
    viewState.value = Import(link)
    importer.readLinkPreview(link)
        .onSuccess { (resolved, preview) ->
            val single = preview.items.singleOrNull()?.takeIf { !preview.isCollection }
            // single is non-null only when the preview has exactly one item and is not a
            // collection. Two items, or a one-item collection, go to LinkResults instead.
            if (single != null) {
                viewState.value = OkResult
                // OkResult is set before startImport is called, and the id set holds only that one
                // item's id.
                importer.startImport(resolved, link, setOf(single.id), single.title)
            } else {
                viewState.value = LinkResults(rawUrl = link, resolved = resolved, preview = preview)
            }
        }
        .onFailure { e ->
            viewState.value = ErrorResult(message = e.message ?: "Could not read that link")
        }
}

// Always shows the preview, also for a single item.
fun hostImport(viewModel: LibraryViewModel, link: String): suspend CoroutineScope.() -> Unit = {
    viewModel.viewState.value = Import(link)
    viewModel.importer.readLinkPreview(link)
        .onSuccess { (resolved, preview) ->
            viewModel.viewState.value = LinkResults(rawUrl = link, resolved = resolved, preview = preview)
        }
        .onFailure { e ->
            Log.w("NorvaImport", "Preview failed", e)
            // This flow also logs the exception before showing the error state.
            viewModel.viewState.value = ErrorResult(message = e.message ?: "Could not read that link")
        }
}
