package com.garmetix.playback.models

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.pm.ServiceInfo
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.ModelStore

/**
 * Downloads a model pack as a foreground worker, showing its progress in a notification.
 */
@HiltWorker
class ModelDownloadWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val store: ModelStore,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // A missing URL or install dir fails at once, before any notification appears.
        val url = inputData.getString(KEY_URL)
            ?: return@withContext Result.failure(workDataOf(KEY_ERROR to "Missing download URL"))
        val destDir = inputData.getString(KEY_DEST_DIR)
            ?: return@withContext Result.failure(workDataOf(KEY_ERROR to "Missing install dir"))
        val title = inputData.getString(KEY_TITLE) ?: "voice"

        try {
            // Promote to foreground before the long transfer starts; with 0 of 0 bytes it shows
            // "Starting…" and an indeterminate bar.
            setForeground(createForegroundInfo(0L, 0L, title))
            store.downloadAndExtract(url, destDir) { done, total ->
                setProgressAsync(workDataOf(KEY_BYTES_DONE to done, KEY_BYTES_TOTAL to total))
                // Reuses NOTIFICATION_ID, so each update replaces the one notification, and
                // setOnlyAlertOnce keeps the updates silent.
                setForegroundAsync(createForegroundInfo(done, total, title))
            }
            Result.success()
        } catch (e: Exception) {
            // Any thrown error ends the work as failed, with its message or a default under
            // KEY_ERROR.
            Result.failure(workDataOf(KEY_ERROR to (e.message ?: "Download failed")))
        }
    }

    override suspend fun getForegroundInfo(): ForegroundInfo =
        createForegroundInfo(0L, 0L, inputData.getString(KEY_TITLE) ?: "voice")

    fun createForegroundInfo(done: Long, total: Long, title: String): ForegroundInfo {
        val ctx = applicationContext
        val nm = ctx.getSystemService(NotificationManager::class.java)
        val channel = NotificationChannel(
            CHANNEL_ID, "Voice downloads", NotificationManager.IMPORTANCE_LOW,
        )
        // Re-creating a channel with the same ID does not duplicate it, so this is safe on every
        // progress update.
        nm.createNotificationChannel(channel)

        // Multiply before dividing so integer division does not round to 0: 50_000_000 of
        // 200_000_000 bytes gives 25.
        val pct = if (total > 0) (100 * done / total).toInt() else 0
        // The text rounds down to whole megabytes: 1_500_000 of 200_000_000 bytes reads "1 of 200
        // MB".
        val notif = Notification.Builder(ctx, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle("Downloading $title")
            .setContentText(if (total > 0) "${done / 1_000_000} of ${total / 1_000_000} MB" else "Starting…")
            .setProgress(100, pct, total == 0L)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .apply {
                // The content intent is added only when the app has a launch intent.
                ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)?.let { i ->
                    setContentIntent(
                        PendingIntent.getActivity(ctx, 0, i, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT),
                    )
                }
            }
            .build()
        return ForegroundInfo(NOTIFICATION_ID, notif, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
    }

    companion object {
        const val KEY_URL = "url"
        const val KEY_DEST_DIR = "destDir"
        const val KEY_TITLE = "title"
        const val KEY_BYTES_DONE = "bytesDone"
        const val KEY_BYTES_TOTAL = "bytesTotal"
        const val KEY_ERROR = "error"

        private const val CHANNEL_ID = "dyla-voice-downloads"
        private const val NOTIFICATION_ID = 7304

        /** Lazily created state shared by all instances of this worker. */
        val shared by lazy { Any() }
    }
}
