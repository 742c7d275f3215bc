/*
 * Runs as a coroutine worker on the IO dispatcher and fetches the requested packs that the
 * injected store does not yet hold. It reads pack names and a title from input data and sums the
 * missing packs' catalog sizes. It fails early when free storage cannot fit them plus a fixed
 * headroom. Otherwise it tries to go foreground with a notification from createForegroundInfo,
 * then passes the store a scope, the missing list, a shared byte counter and the total. A
 * DownloadFailure becomes a retry or a failure, and success needs every missing pack to be present
 * afterwards.
 */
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
import unnamed.ModelDownloader2 as ModelStore
import android.os.StatFs
import android.util.Log
import androidx.work.ListenableWorker
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.coroutineScope
import unnamed.DownloadFailure

/**
 * Downloads a model pack as a foreground worker, showing its progress in a notification.
 */
@HiltWorker
class ModelDownloadWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    val store: ModelStore,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) { downloadPacks() }

    // The enqueuers (VoiceDownloadManager, UnpluggedPlayer) send "packs" and "title".
    private suspend fun downloadPacks(): Result {
        val worker = this
        val store = worker.store
        // An absent packs array becomes an empty list, which leaves nothing missing and returns
        // success at once.
        val packs = worker.inputData.getStringArray("packs")?.toList().orEmpty()
        val title = worker.inputData.getString("title") ?: "voice"
        val missing = packs.filterNot { store.hasPack(it) }
        if (missing.isEmpty()) return ListenableWorker.Result.success()
        val catalog = store.catalog()
        // Only missing packs count: two missing packs of 300,000,000 and 200,000,000 bytes give
        // need 500,000,000.
        val need = missing.sumOf { catalog.findPack(it).bytes }
        // If StatFs throws, free becomes Long.MAX_VALUE and the space check passes.
        val free = runCatching { StatFs(worker.applicationContext.filesDir.path).availableBytes }
            .getOrDefault(Long.MAX_VALUE)
        // Require 64 MiB of headroom beyond the packs themselves.
        if (free < need + 67108864L) {
            // With need 500,000,000 the threshold is 567,108,864 bytes, which the message reports
            // as 567 MB.
            return ListenableWorker.Result.failure(
                workDataOf("error" to "Not enough space: needs ${(need + 67108864L) / 1000 / 1000} MB, ${free / 1000 / 1000} MB free")
            )
        }
        // A failure to enter the foreground is caught and only logged, so the download still
        // proceeds.
        val fgError = runCatching { worker.setForeground(worker.createForegroundInfo(0, need, title)) }.exceptionOrNull()
        if (fgError != null) {
            Log.w("ExampleModels", "Continuing without a foreground notification: ${fgError.message}")
        }
        // Starts at zero and goes to downloadBody together with need and title.
        val bytesDone = AtomicLong()
        try {
            // coroutineScope returns only after every child launched on it finishes, and it
            // rethrows a child's failure here.
            coroutineScope {
                store.downloadBody(this, missing, worker, catalog, bytesDone, need, title)
            }
        } catch (x: DownloadFailure) {
            Log.w("ExampleModels", "Download of $title failed (attempt ${worker.runAttemptCount + 1}): ${x.message}")
            // runAttemptCount starts at 0, so a retryable failure is retried while the count is 0
            // through 5, and the seventh run fails for good.
            return if (x.retryable && worker.runAttemptCount < 6) {
                ListenableWorker.Result.retry()
            } else {
                ListenableWorker.Result.failure(workDataOf("error" to (x.message ?: "Download failed")))
            }
        }
        // Never report success while any requested pack is still missing.
        if (missing.any { !store.hasPack(it) }) {
            return ListenableWorker.Result.failure(workDataOf("error" to "Download stopped"))
        }
        return ListenableWorker.Result.success()
    }

    /**
     * Uses total 0, which gives an indeterminate bar and the text Starting….
     */
    override suspend fun getForegroundInfo(): ForegroundInfo =
        createForegroundInfo(0L, 0L, inputData.getString(KEY_TITLE) ?: "voice")

    fun createForegroundInfo(done: Long, total: Long, title: String): ForegroundInfo {
        val ctx = applicationContext
        val nm = ctx.getSystemService(NotificationManager::class.java)
        val channel = NotificationChannel(
            CHANNEL_ID, "Voice downloads", NotificationManager.IMPORTANCE_LOW,
        )
        nm!!.createNotificationChannel(channel)

        // Done 150,000,000 of total 600,000,000 gives 25, and a zero total gives 0 rather than
        // dividing by zero.
        val pct = if (total > 0) (100 * done / total).toInt() else 0
        val notif = Notification.Builder(ctx, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle("Downloading $title")
            .setContentText(if (total > 0) "${done / 1_000_000} of ${total / 1_000_000} MB" else "Starting…")
            .setProgress(100, pct, total == 0L)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .apply {
                // Without a launch intent the notification gets no tap action.
                ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)?.let { i ->
                    setContentIntent(
                        PendingIntent.getActivity(ctx, 0, i, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT),
                    )
                }
            }
            .build()
        // Every call uses the same NOTIFICATION_ID, so later notifications update the same one.
        return ForegroundInfo(NOTIFICATION_ID, notif, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
    }

    companion object {
        const val KEY_URL = "url"
        const val KEY_DEST_DIR = "destDir"
        /**
         * Matches the title key that downloadPacks reads.
         */
        const val KEY_TITLE = "title"
        const val KEY_BYTES_DONE = "bytesDone"
        const val KEY_BYTES_TOTAL = "bytesTotal"
        /**
         * Matches the key of the error output written on failure.
         */
        const val KEY_ERROR = "error"

        private const val CHANNEL_ID = "dyla-voice-downloads"
        private const val NOTIFICATION_ID = 7304

        /** Lazily created state shared by all instances of this worker. */
        val shared by lazy { Any() }
    }
}
