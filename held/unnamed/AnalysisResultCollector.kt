/*
 * Handles values from flows according to kind. Kind 0 copies a catalog message into the
 * controller's notification state. Kind 1 turns analysis progress and a requested work id into a
 * final status message. Any other kind turns repeat off while the permission state is true.
 * Analysis handling clears the error and downloading flags, then may wait for Auto DJ on the
 * current track before reporting.
 */
package unnamed

import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.coroutineContext

class AnalysisResultCollector(
    private val viewModel: AutoDjController,
    private val kind: Byte,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val viewModel = viewModel
        when (kind) {
            0.toByte() -> {
                val message = (value as CatalogViewState).message
                if (message != null) {
                    viewModel.notificationState.value = message
                    // Clears the message once it has been posted so it is not shown again.
                    viewModel.favoritesRepository.state.update { it.copy(message = null) }
                }
            }
            1.toByte() -> onAnalysisResult(value as Pair<Progress, String?>)
            else -> {
                if (viewModel.permissionState.value) viewModel.setRepeat(false)
            }
        }
    }

    private suspend fun onAnalysisResult(
        pair: Pair<Progress, String?>,
    ) {
        val viewModel = viewModel
        val autoDjSession = viewModel.autoDjSession
        val podcastFlow = viewModel.podcastFlow
        val flow = viewModel.notificationState
        val progress = pair.first
        val workId = pair.second ?: return
        val progressWorkId = progress.workId
        val outcome = progress.outcome
        // Progress for another work id, or with no outcome yet, is ignored.
        if (progressWorkId != workId || outcome == null) return
        viewModel.errorState.value = null
        viewModel.downloadingState.value = false
        // Read before it is cleared, since it decides whether to wait for Auto DJ below.
        val wasAutoDjRunning = viewModel.autoDjRunning
        viewModel.autoDjRunning = false
        if (outcome == AnalysisOutcome.Failed) {
            flow.value = "Analysis failed. Please try again."
            return
        }
        if (outcome == AnalysisOutcome.Cancelled) {
            flow.value = "Analysis cancelled"
            return
        }
        // With 3 failed tracks this shows "Analysis finished · 3 tracks couldn’t be analysed";
        // with 0 it shows "Library analysed".
        if (!wasAutoDjRunning || podcastFlow.value) {
            val n = progress.failed
            flow.value =
                if (n > 0) {
                    "Analysis finished · $n tracks couldn’t be analysed"
                } else {
                    "Library analysed"
                }
            return
        }
        // Compared after the wait, so if the play request id changed in the meantime, no message
        // is posted.
        val runToken = viewModel.playRequestId
        val currentTrackId = viewModel.currentTrackFlow.value.trackId
        val autoDjStarted =
            if (currentTrackId == null) {
                false
            } else {
                try {
                    autoDjSession.waitForAnalysis(currentTrackId)
                } catch (_: CancellationException) {
                    // Rethrows if this coroutine was cancelled; otherwise only the wait was
                    // cancelled, and nothing is posted.
                    coroutineContext.ensureActive()
                    return
                }
            }
        if (podcastFlow.value) {
            if (autoDjStarted) autoDjSession.resumeAutoDj()
            return
        }
        if (runToken != viewModel.playRequestId) return
        flow.value =
            if (autoDjStarted) {
                "Library analysed · Auto DJ on"
            } else {
                "Library analysed · try Auto DJ again"
            }
    }
}
