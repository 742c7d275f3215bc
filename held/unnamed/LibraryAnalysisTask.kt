/*
 * Starts library analysis and reflects the outcome in the controller's UI state. Results are
 * dropped once a newer play request has replaced this task's generation.
 */
package unnamed

import java.util.concurrent.CancellationException

/**
 * Starts the library analysis and updates the status message.
 */
class LibraryAnalysisTask(
    private val viewModel: AutoDjController,
    private val generation: Long,
    private val autoDj: Boolean
) {
    suspend fun run() {
        val onUiRunning = viewModel.analysisRunning
        try {
            val target = viewModel.cacheStore.runLibraryAnalysis(false)
            // A newer play request makes this result stale, so no state is touched.
            if (generation != viewModel.playRequestId) return
            // A null target means nothing needs analysing, so both running flags are cleared.
            if (target == null) {
                onUiRunning.value = false
                viewModel.autoDjRunning = false
                viewModel.notificationState.value =
                    if (autoDj) "Library is up to date. Try Auto DJ with another track."
                    else "Library is already analysed"
                return
            }
            viewModel.notificationState.value =
                if (autoDj) "Analysing library for Auto DJ…" else "Analysing library…"
            viewModel.errorState.value = target
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (generation == viewModel.playRequestId) {
                onUiRunning.value = false
                viewModel.autoDjRunning = false
                viewModel.notificationState.value = "Couldn’t start analysis. Please try again."
            }
        }
    }
}
