/*
 * Queues one background library-analysis job through WorkManager, with a mutex so that calls on
 * the same instance run one at a time. Each call cancels the worker's listed unique names. It
 * returns null when the settings count is zero. In some cases it returns the id of an unfinished
 * job under the fixed unique name. Otherwise it builds a new one-time request, enqueues it under
 * that name and returns its id as a string.
 */
package unnamed

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.await
import com.garmetix.analysis.LibraryAnalysisWorker
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class AnalysisScheduler(
    private val context: Context,
    private val settings: AnalysisDao,
) {
    /**
     * Held for the whole body of runLibraryAnalysis. Mutex is not reentrant, so nothing inside
     * that block may call runLibraryAnalysis again on this instance.
     */
    private val lock = Mutex()

    suspend fun runLibraryAnalysis(userRequested: Boolean): String? = lock.withLock {
        val workManager = WorkManager.getInstance(context)
        // Cancel everything queued under the names in UNIQUE_WORK_NAMES
        for (name in LibraryAnalysisWorker.UNIQUE_WORK_NAMES) {
            workManager.cancelUniqueWork(name).await()
        }

        if (settings.count() == 0) {
            // Nothing to analyse: drop any queued run
            workManager.cancelUniqueWork("dyla-library-analysis-v3").await()
            return@withLock null
        }

        // Takes only the first emission of the flow as a snapshot, then picks the first entry
        // whose state is not succeeded, failed or cancelled.
        val active = workManager.getWorkInfosForUniqueWorkFlow("dyla-library-analysis-v3")
            .first()
            .firstOrNull { !it.state.isFinished }
        // When such a job exists and either check below matches, its id is returned and no new
        // request is built or enqueued.
        if (active != null) {
            if (userRequested) return@withLock active.id.toString()
            if (active.tags.contains("dyla-analysis-user-requested")) {
                return@withLock active.id.toString()
            }
        }

        val request = OneTimeWorkRequestBuilder<LibraryAnalysisWorker>()
            .setConstraints(
                if (userRequested) {
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                        .setRequiresCharging(true)
                        .setRequiresBatteryNotLow(true)
                        .build()
                } else {
                    Constraints.NONE
                },
            )
            .addTag("dyla-analysis-created:${System.currentTimeMillis()}")
            .apply {
                if (!userRequested) {
                    addTag("dyla-analysis-user-requested")
                    setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                }
            }
            .build()
        // Under REPLACE, any unfinished job under this name is cancelled before this request is
        // queued; under KEEP, such a job stays in place.
        workManager.enqueueUniqueWork(
            "dyla-library-analysis-v3",
            if (userRequested) ExistingWorkPolicy.KEEP else ExistingWorkPolicy.REPLACE,
            request,
        ).await()
        request.id.toString()
    }
}
