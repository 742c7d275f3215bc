/*
 * Reports a model download's progress while its coroutine scope stays active. Every 400 ms it
 * reads the shared done counter and publishes done and total to the worker. The foreground
 * notification is replaced only when the whole-number percentage moves.
 */
package unnamed

import com.garmetix.playback.models.ModelDownloadWorker

import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import unnamed.InputDataBuilder as MessageBuilder

class ModelDownloadProgress(
    private val doneCount: AtomicLong, private val worker: ModelDownloadWorker, private val total: Long, private val modelId: String
) {
    suspend fun run(scope: CoroutineScope) {
        var lastReported = -1L

        while (scope.isActive) {
            val done = doneCount.get()

            worker.setProgress(MessageBuilder(0.toByte()).apply {
                listOf("done" to done, "total" to total).forEach { (k, v) -> put(v, k) }
            }.build())

            // The foreground notification is refreshed only when the whole percentage changes.
            if (done * 100L / total.coerceAtLeast(1L) != 100L * lastReported / total.coerceAtLeast(1L)) {
                // A failure in setForeground is caught and dropped, and lastReported still moves
                // forward.
                worker.runCatching {
                    setForeground(createForegroundInfo(done, total, modelId))
                }
                lastReported = done
            }

            delay(400L)
        }
    }
}
