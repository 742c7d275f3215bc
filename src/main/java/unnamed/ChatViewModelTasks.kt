package unnamed

// Not of the first commit: ChatViewModel's coroutine bodies, written from its calls; the search
// follows SearchResultsLambda2.searchWithDelay and the invite answer SuspendTask2's acceptInvite.

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/** Runs one of the view model's actions with the busy flag up; a failure becomes its message. */
class BusyAction(private val owner: ChatViewModel, private val action: suspend () -> Unit) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A new action's outcome replaces the last one's.
        owner.statusMessage.value = null
        owner.loading.value = true
        try {
            action()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            DebugLog.log('W', "Co action failed", e)
            owner.statusMessage.value = e.message
        } finally {
            owner.loading.value = false
        }
    }
}

/** A YouTube search: after 600 ms unless [skipDelay]; a failed search keeps the last results. */
class SearchTask(
    private val skipDelay: Boolean,
    private val owner: ChatViewModel,
    private val query: String,
    private val unused: Any?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!skipDelay) {
            delay(600L)
        }
        val state = owner.searchState
        state.value = state.value.copy(searching = true)
        val result = runCatching { owner.provider.search(query, 20) }
        // A cancelled search writes nothing back, so a newer search owns the state.
        if (result.exceptionOrNull() is CancellationException) {
            return
        }
        val value = state.value
        state.value = value.copy(
            results = result.getOrNull() ?: value.results,
            searching = false,
            error = if (result.isFailure) "YouTube couldn't be reached. Check the network and try again." else null,
        )
    }
}

/** Answers an opened invite or code; either way the screen goes home with what happened. */
suspend fun ChatViewModel.acceptInvite(offer: DownloadController) {
    // A null friend means the answer was not accepted.
    val peer = repository.pairing.sendAnswer(offer)
    DebugLog.log(
        'I',
        peer?.let { "paired with ${it.name} (${DebugLog.shortenTag(it.id)}): accepted their invite" }
            ?: "invite accepted too late: someone answered first",
        null,
    )
    uiState.value = HomeDestination.HOME
    statusMessage.value = peer?.let {
        val name = it.name
        "You and $name are paired. Tap $name to listen together."
    } ?: "Someone else used this invite first. Ask for a new one."
}

/** While the Co screen is shown: a sync pass every [intervalSeconds] s; a failed pass is skipped. */
class PollTask(private val intervalSeconds: Int, private val owner: ChatViewModel, private val unused: Any?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        while (scope.isActive) {
            runCatching { owner.repository.sync() }
            delay(intervalSeconds * 1000L)
        }
    }
}
