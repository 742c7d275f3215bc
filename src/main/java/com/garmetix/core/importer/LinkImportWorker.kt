/*
 * Runs a link import through the plugin named in the work input and reports the result both to a
 * text log and to the shared import state. Input is read first, then a foreground notification is
 * requested, then the plugin is looked up and its import runs under a tracked timeout. The summary
 * it returns picks the message, the counts and the success or failure result. createForegroundInfo
 * builds the notification for both the initial foreground request and getForegroundInfo.
 */
package com.garmetix.core.importer

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.pm.ServiceInfo
import android.util.Log

import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo as a02
import androidx.work.WorkerParameters

import com.garmetix.plugin.api.LinkImporter

import kotlin.jvm.internal.Ref

import unnamed.BufferChunk
import unnamed.ImportState
import unnamed.LinkImportViewModel
import unnamed.PluginManager
import unnamed.WorkerImportProgress

/**
 * The import itself, run through the plugin that offered the link.
 *
 * Each attempt writes a log of what was selected, what failed and how it ended, and the outcome is
 * posted to the import state.
 */
class LinkImportWorker(
    context: Context,
    params: WorkerParameters,
    private val plugins: PluginManager,
    val imports: LinkImportViewModel,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // A missing plugin or url fails at once, before any log line or state is written. A
        // missing selection becomes an empty set, and a missing title becomes "Import".
        val pluginName = inputData.getString("plugin") ?: return Result.failure()
        val url = inputData.getString("url") ?: return Result.failure()
        val selected = inputData.getStringArray("selected")?.toSet().orEmpty()
        val title = inputData.getString("title") ?: "Import"

        val log = BufferChunk(applicationContext)
        // runAttemptCount starts at 0, so the first run logs "attempt 1".
        log.writeLine("Import '$title' via $pluginName: ${selected.size} selected, attempt ${runAttemptCount + 1}")

        // A foreground service where we can ask for one; still work without it.
        try {
            // With an empty selection the total is 0, which gives the indeterminate "Starting…"
            // notification. Any Throwable from setForeground is only logged, so the import still
            // runs.
            setForeground(createForegroundInfo(title, 0, selected.size))
        } catch (cause: Throwable) {
            Log.w("DylaImport", "Import continues without a foreground notification: ${cause.message}")
        }

        val importer = plugins.findPlugin(pluginName, LinkImporter::class.java)
        if (importer == null) {
            // Unlike the plugin-error path below, this path writes no log line.
            imports.state.value = ImportState(
                playlistTitle = title,
                message = "The plugin for this import is not available",
                current = 0,
                total = 0,
                progress = 0f,
                outcome = "Plugin not available",
            )
            return Result.failure()
        }

        // A mutable int starting at -1, shared by reference with the progress reporter built on
        // the next line.
        val lastTicket = Ref.IntRef().apply { element = -1 }
        val progress = WorkerImportProgress(this, title, lastTicket)
        // 21,600,000 ms is six hours. A null summary is handled below as a plugin failure.
        val summary = plugins.progressRunner.runTracked(
            plugin = pluginName,
            stage = "Importing",
            timeoutMillis = 21_600_000L,
        ) {
            importer.import_(url, selected, progress)
        }

        // Cancellation is checked before the summary. A stopped worker returns success without
        // posting state or writing a final log line.
        if (isStopped) return Result.success()

        if (summary == null) {
            imports.state.value = ImportState(
                playlistTitle = title,
                message = "The import stopped with an error",
                current = 0,
                total = selected.size,
                progress = 0f,
                outcome = "Import failed",
            )
            log.writeLine("  failed inside the plugin")
            return Result.failure()
        }

        for (failure in summary.failures) log.writeLine("  failed: $failure")
        log.writeLine("  done: ${summary.imported} imported, ${summary.failed} failed")

        // For example, 3 imported and 0 failed gives "All 3 imported". 3 imported and 2 failed
        // gives "3 of 5 imported · 2 couldn't be downloaded". 0 imported shows the first failure
        // text or the fallback, which also covers 0 imported and 0 failed.
        imports.state.value = ImportState(
            playlistTitle = title,
            message = if (summary.failed == 0 && summary.imported > 0) "All ${summary.imported + summary.failed} imported"
            else if (summary.imported > 0) "${summary.imported} of ${summary.imported + summary.failed} imported · ${summary.failed} couldn't be downloaded"
            else summary.failures.firstOrNull() ?: "Nothing could be downloaded",
            current = summary.imported,
            total = summary.imported + summary.failed,
            progress = 100f,
            done = summary.imported > 0,
            failed = summary.imported == 0,
            outcome = if (summary.imported == 0) "Could not download any tracks" else null,
            failedTracks = summary.failed,
        )

        // A run that imported nothing returns failure, even after its state has been posted.
        return if (summary.imported > 0) Result.success() else Result.failure()
    }

    override suspend fun getForegroundInfo(): a02 =
        createForegroundInfo(inputData.getString("title") ?: "Import", 0, 0)

    /**
     * The channel is created on every call. Creating an existing channel leaves it in place. A
     * total of 0 makes the progress bar indeterminate, and current 2 with total 5 shows "2 of 5".
     */
    fun createForegroundInfo(title: String, current: Int, total: Int): a02 {
        val context = applicationContext
        val channel = "dyla-imports"
        context.getSystemService(NotificationManager::class.java)
            ?.createNotificationChannel(
                NotificationChannel(channel, "Imports", NotificationManager.IMPORTANCE_LOW),
            )

        val builder = Notification.Builder(context, channel)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle("Importing $title")
            .setContentText(if (total > 0) "$current of $total" else "Starting…")
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setProgress(total, current, total == 0)

        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let { launch ->
            builder.setContentIntent(
                PendingIntent.getActivity(
                    context,
                    0,
                    launch,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                ),
            )
        }

        // Every call uses the same notification id, so each call updates one notification instead
        // of adding another.
        return a02(
            NOTIFICATION_ID,
            builder.build(),
            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
        )
    }

    companion object {
        private const val NOTIFICATION_ID = 7303
    }
}
