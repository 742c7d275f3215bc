/*
 * Reports import progress from a worker. Each item call publishes a state with a one-based
 * position and a percentage. Cancellation reads the worker's stopped flag. The foreground
 * notification is refreshed only when the item index changes, tracked through the shared
 * lastElement.
 */
package unnamed

import com.garmetix.core.importer.LinkImportWorker
import com.garmetix.plugin.api.ImportProgress
import kotlin.jvm.internal.Ref

class WorkerImportProgress(
    val worker: LinkImportWorker,
    val workName: String,
    val lastElement: Ref.IntRef,
) : ImportProgress {
    override val cancelled: Boolean get() = worker.isStopped
    override fun item(index: Int, total: Int, name: String, fraction: Float) {
        worker.imports.progressState.value = ImportProgressState(
            this.workName,
            name,
            index + 1,
            total,
            fraction.coerceIn(0f, 1f) * 100f,
        )
        if (index != lastElement.element) {
            lastElement.element = index
            try {
                // Index 0 of 5 is shown as item 1 of 5.
                worker.setForegroundAsync(worker.createForegroundInfo(this.workName, index + 1, total))
            } catch (e: Throwable) {
                // Failures while updating the foreground notification are ignored.
            }
        }
    }
}
