/*
 * Runs one job for the chat view model chosen by mode: modes 0 to 2 pass the pending invite,
 * chat-to-open and session flows to StateCollector, and other modes share a log report.
 */
package unnamed

import android.os.Build
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.ChatViewModel as PlaybackViewModel

class LogShareLambda(
    private val viewModel: PlaybackViewModel,
    private val mode: Byte,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (mode) {
            0.toByte() -> {
                // collect returns only when the flow completes, so these modes occupy the
                // coroutine until then or until it is cancelled.
                viewModel.repository.pendingInvite.collect(
                    StateCollector(viewModel, 0),
                )
            }
            1.toByte() -> {
                viewModel.repository.chatToOpen.collect(
                    StateCollector(viewModel, 1),
                )
            }
            2.toByte() -> {
                viewModel.repository.session.collect(
                    StateCollector(viewModel, 2),
                )
            }
            else -> {
                val diagnostics = withContext(
                    Dispatchers.IO,
                    ReadLogLambda(2, null, 1) as suspend CoroutineScope.() -> String,
                )
                val events = viewModel.events
                val version = viewModel.repository.appVersion()
                val model = Build.MODEL
                val text = if (diagnostics.isBlank()) "Nothing logged yet." else diagnostics
                // The share text heads the log with the app version and device model; the result
                // of tryEmit is ignored.
                events.tryEmit(ShareContent("Share Co. log", "Orvane Co. log (" + version + ", " + model + ")\n\n" + text))
            }
        }
    }
}
