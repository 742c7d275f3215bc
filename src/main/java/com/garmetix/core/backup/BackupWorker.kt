package com.garmetix.core.backup

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.io.IOException
import unnamed.DriveBackupManager

/**
 * Runs a backup. A transient [IOException] is retried while the run attempt count is
 * below [MAX_ATTEMPTS], after which the work fails; other errors propagate.
 */
@HiltWorker
class BackupWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted params: WorkerParameters,
    private val driveBackupManager: DriveBackupManager,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        return try {
            driveBackupManager.runBackup(false)
            Result.success()
        } catch (e: IOException) {
            // runAttemptCount is 0 on the first run, so with MAX_ATTEMPTS 5 an IOException retries
            // on counts 0 to 4 and fails on count 5. That allows six runs in total.
            if (runAttemptCount < MAX_ATTEMPTS) Result.retry() else Result.failure()
        }
    }

    private companion object {
        const val MAX_ATTEMPTS = 5
    }
}
