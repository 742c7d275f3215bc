/*
 * Holds suspend steps for finishing and sending a voice note, delivering a name receipt either
 * directly or through the relay, and two debounced searches. Each search waits 600 ms unless told
 * to skip, marks its state flow as busy, and runs the search under runCatching. It then writes
 * results, the busy flag and an error text back into the same flow.
 */
package unnamed

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow

class SearchResultsLambda2 {

    suspend fun sendVoiceNote(manager: LinkSessionManager, flag: Boolean, query: String, caption: String) {
        // When there is no recording, nothing is sent.
        val recording = manager.callManager.finishRecording(flag) ?: return
        manager.sendVoice(query, recording, caption)
    }

    suspend fun handleReceipt(manager: LinkSessionManager, query: String, name: String, contact: ChatContact) {
        val value = manager.connectionFlow.value
        val friendId = (value as? ConnectedState)?.friend?.id
        // The direct packet is tried only when the current connection is a ConnectedState whose
        // friend id equals query; if it is sent, the relay is skipped.
        if (friendId == query) {
            val receipt = ReceiptData(null, name, 1)
            if (manager.sendPacket(receipt)) {
                return
            }
        }
        val relay = manager.relaySync
        // The second parameter keeps its default value.
        val sent = relay.sendReceipt(contact, name = name)
        // When the relay also fails, the query and name pairing is dropped from lastNamesByPeer.
        if (!sent) {
            manager.lastNamesByPeer.remove(query, name)
        }
    }

    suspend fun searchWithDelay(viewModel: ChatViewModel, query: String, skipDelay: Boolean) {
        if (!skipDelay) {
            delay(600L)
        }
        val loadingState: MutableStateFlow<YouTubeResults> = viewModel.searchState
        loadingState.value = loadingState.value.copy(loading = true)
        val translations = FeedLoader.TranslationCache
        val result = runCatching { viewModel.provider.search(query, 20) }
        // A cancelled search returns here without writing results, error or the loading flag.
        if (result.exceptionOrNull() is CancellationException) {
            return
        }
        // The flow is read again after the search, so fields changed while it ran are kept. On
        // failure the previous results stay and the error text is set; on success the results are
        // replaced and error is cleared.
        val value = loadingState.value
        val fallback = value.results
        loadingState.value = value.copy(
            results = if (result.isFailure) fallback else result.getOrNull(),
            loading = false,
            error = if (result.exceptionOrNull() != null)
                "YouTube couldn't be reached. Check the network and try again." else null
        )
    }

    suspend fun searchStateWithDelay(friend: SearchStateHolder, query: String, skipDelay: Boolean) {
        if (!skipDelay) {
            delay(600L)
        }
        val state: MutableStateFlow<SearchState> = friend.searchState
        // Mirrors searchWithDelay for SearchStateHolder, using searching as the busy flag and the
        // holder's repository as the source.
        state.value = state.value.copy(searching = true)
        val translations = FeedLoader.TranslationCache
        val result = runCatching { friend.repository.search(query, 20) }
        if (result.exceptionOrNull() is CancellationException) {
            return
        }
        val value = state.value
        val fallback = value.results
        state.value = value.copy(
            results = if (result.isFailure) fallback else result.getOrNull(),
            searching = false,
            error = if (result.exceptionOrNull() != null)
                "YouTube couldn't be reached. Check the network and try again." else null
        )
    }
}
