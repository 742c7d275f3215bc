/*
 * Finds the library tracks that have no stored analysis and analyses them in a background
 * WorkManager job. doWork reads every track through the track store's database and removes the IDs
 * that analysisRepository reports as analysed. It sends the remaining IDs through a bounded
 * channel to a small pool of coroutines, which generate and save each analysis. Those coroutines
 * share atomic counters for done, analysed and failed tracks, which are published as progress
 * while they run and returned as output data at the end. getForegroundInfo supplies the ongoing
 * notification used when the job runs in the foreground.
 */
package com.garmetix.analysis

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import androidx.room.util.performSuspending
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import kotlin.ranges.coerceIn
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AnalysisRepository
import unnamed.TrackStore as TrackDao
import unnamed.TrackStore_Impl as TrackDaoImpl
import unnamed.TrackEntity
import unnamed.TrackQueries
import androidx.work.Data as WorkData
import androidx.work.ListenableWorker.Result as WorkResults
import java.util.concurrent.atomic.AtomicInteger

/**
 * Background job that walks the library and analyses every track that has no
 * analysis yet, so tempo and key cues work offline. Tracks already analysed are
 * skipped.
 */
class LibraryAnalysisWorker(
    context: Context,
    params: WorkerParameters,
    val trackDao: TrackDao,
    val analysisRepository: AnalysisRepository
) : CoroutineWorker(context, params) {

    companion object {
        // Work names used for the analysis job.
        @JvmField
        val UNIQUE_WORK_NAMES = listOf("dyla-library-analysis", "dyla-library-analysis-v2")
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        val ctx = applicationContext
        val channelId = "dyla-analysis"
        // Creating a channel whose ID already exists does not add a second one, so this can safely
        // run on every call.
        ctx.getSystemService(NotificationManager::class.java)?.createNotificationChannel(
            NotificationChannel(channelId, "Music analysis", NotificationManager.IMPORTANCE_LOW)
        )
        // Progress is indeterminate (max 0), so the notification does not show the counts sent
        // through setProgress.
        val n = Notification.Builder(ctx, channelId)
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .setContentTitle("Analysing your music")
            .setContentText("Preparing offline tempo, key and transition cues")
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setProgress(0, 0, true)
            .also { b ->
                ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)?.let {
                    // A tap opens the app's launch activity, but only when the package has one.
                    b.setContentIntent(PendingIntent.getActivity(ctx, 0, it, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
                }
            }
            .build()
        return ForegroundInfo(7302, n, 1)
    }

    override suspend fun doWork(): Result {
        // trackDao must be the generated TrackStore_Impl, because its database is read from that
        // type; any other TrackDao fails the cast.
        val tracks: List<TrackEntity> = performSuspending(
            (trackDao as TrackDaoImpl).database, true, false, TrackQueries(1.toByte())
        )
        val analysedIds = withContext(analysisRepository.dispatcher) {
            analysisRepository.analysedTrackIds()
        }.toMutableSet()
        val toAnalyse = tracks.filter { it.id !in analysedIds }

        // Skipped tracks count as done from the start, so done climbs to tracks.size; with 12
        // tracks of which 4 are already analysed, done starts at 4.
        val skipped = tracks.size - toAnalyse.size
        val done = AtomicInteger(skipped)
        val analysed = AtomicInteger(0)
        val failed = AtomicInteger(0)

        fun progress(): WorkData {
            val values = LinkedHashMap<String, Any?>()
            values["done"] = done.get()
            values["total"] = tracks.size
            values["analysed"] = analysed.get()
            values["skipped"] = skipped
            values["failed"] = failed.get()
            val data = Data.Builder().putAll(values).build()
            return data
        }
        setProgress(progress())

        if (toAnalyse.isNotEmpty()) {
            // Bounded producer/consumer: a fixed pool of workers pulls track IDs
            // off a channel rather than starting one coroutine per track.
            val workers = Runtime.getRuntime().availableProcessors().coerceIn(2, 8)
            // workers is 2 on a one-core device and 8 on a twelve-core one; once the buffer of
            // twice that is full, send suspends, so the producer never runs far ahead of the
            // consumers.
            val channel = Channel<String>(capacity = workers * 2)
            coroutineScope {
                val jobs = List(workers) {
                    launch {
                        for (id in channel) {
                            try {
                                // A null from generateForTrack still counts toward done, but
                                // toward neither analysed nor failed.
                                analysisRepository.generateForTrack(id)?.let {
                                    analysisRepository.update(it)
                                    analysed.incrementAndGet()
                                }
                            } catch (e: CancellationException) {
                                // Cancellation is rethrown, so a stopped job ends instead of being
                                // counted as a failure.
                                throw e
                            } catch (_: Exception) {
                                // Any other exception, from generating or from saving, marks only
                                // this track as failed, and the loop goes on.
                                failed.incrementAndGet()
                            }
                            // With 12 tracks and done starting at 4, progress is written at 5, 10
                            // and 12.
                            val n = done.incrementAndGet()
                            // Throttle progress writes.
                            if (n % 5 == 0 || n == tracks.size) setProgress(progress())
                        }
                    }
                }
                toAnalyse.forEach { channel.send(it.id) }
                // Closing after the last send lets each consumer's for loop end once the buffer is
                // drained.
                channel.close()
                jobs.forEach { it.join() }
            }
        }

        // Returns success even when some tracks failed; failures show only in the failed count of
        // the output data.
        return WorkResults.success(progress())
    }
}
