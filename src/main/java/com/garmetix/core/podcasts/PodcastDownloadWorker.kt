/*
 * Downloads one episode, named by the input key, as foreground work whose notification follows the
 * download's progress. doWork reads the key, looks up a title and promotes the work to the
 * foreground. It then passes a progress callback to downloadEpisode; the callback throttles
 * updates and publishes both WorkManager progress and a refreshed notification. The folded result
 * of downloadEpisode becomes success, retry or failure with a reason. createProgressForegroundInfo
 * builds the notification for both doWork and getForegroundInfo.
 */
package com.garmetix.core.podcasts

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.pm.ServiceInfo

import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import java.io.IOException

import unnamed.EpisodeRepository
import unnamed.PodcastDownloadManager

/**
 * Downloads one podcast episode as a foreground worker and shows its progress in a notification.
 */
class PodcastDownloadWorker(
    context: Context,
    params: WorkerParameters,
    val downloads: PodcastDownloadManager,
    val library: EpisodeRepository,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // A missing key fails at once rather than retrying, since no retry can supply it.
        val episodeKey = inputData.getString(KEY_EPISODE) ?: return Result.failure()
        val title = library.loadEpisode(episodeKey)?.info?.title ?: "Episode"

        // If promotion to the foreground throws, the download still goes ahead as ordinary work.
        runCatching { setForeground(createProgressForegroundInfo(0, title)) }

        // Starting at -1 means the first report comes at 1%: 0 - (-1) = 1 is skipped, while 1 -
        // (-1) = 2 passes. After that, reports come every 2 points.
        var lastReported = -1
        downloads.downloadEpisode(episodeKey) { fraction ->
            val percent = if (fraction.totalBytes > 0) (fraction.bytesDownloaded * 100 / fraction.totalBytes).toInt() else 0
            if (percent - lastReported >= 2) {
                lastReported = percent
                // Progress is published as a 0–1 fraction, so 25 becomes 0.25.
                setProgress(workDataOf("fraction" to percent / 100f))
                setForeground(createProgressForegroundInfo(percent, title))
            }
        }.fold(
            onSuccess = { return Result.success() },
            onFailure = { ex ->
                // I/O errors are retried a limited number of times, unless the message says something isn't available.
                val retryable = ex is IOException && runAttemptCount < MAX_RETRIES &&
                    ex.message?.contains("available") != true
                return if (retryable) Result.retry() else Result.failure(workDataOf("reason" to (ex.message ?: "Download failed")))
            },
        )
    }

    /**
     * A generic title at 0% shows the indeterminate "Starting…" notification.
     */
    override suspend fun getForegroundInfo() = createProgressForegroundInfo(0, "Episode")

    /**
     * Re-creating a channel that already exists has no effect, so this is safe to call on every
     * progress step.
     */
    fun createProgressForegroundInfo(percent: Int, title: String): ForegroundInfo {
        val context = applicationContext
        val manager = context.getSystemService(NotificationManager::class.java)
        manager?.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Podcast downloads", NotificationManager.IMPORTANCE_LOW),
        )
        // When percent is 0, the bar is indeterminate and the text reads "Starting…".
        val builder = Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle("Downloading $title")
            .setContentText(if (percent > 0) "$percent%" else "Starting…")
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setProgress(100, percent, percent == 0)
        // Tapping opens the app only when it has a launcher intent; otherwise the notification has
        // no tap action.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        if (launch != null) {
            builder.setContentIntent(
                PendingIntent.getActivity(
                    context,
                    0,
                    launch,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                ),
            )
        }
        // The id is 7400 plus the low 8 bits of the work id's hash (7400–7655), stable for this
        // work, so each update replaces the same notification.
        return ForegroundInfo(
            7400 + (id.hashCode() and 0xFF),
            builder.build(),
            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
        )
    }

    companion object {
        const val KEY_EPISODE = "key"
        private const val CHANNEL_ID = "dyla-podcast-downloads"
        /**
         * Retries are allowed while runAttemptCount is below this, that is, on attempts 0 through
         * 4.
         */
        private const val MAX_RETRIES = 5
    }
}
