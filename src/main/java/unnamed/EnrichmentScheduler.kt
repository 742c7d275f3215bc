/*
 * Schedules lyrics and metadata enrichment workers as WorkManager unique work, gated by the
 * enabled and Wi-Fi-only settings in the repository. Settings changes take workLock and then
 * queueLock, call preferences.cancelAll(), cancel all queued work and may re-enqueue. Queue
 * operations take queueLock only. processBatch enqueues expedited focus jobs that carry a content
 * hash for the current item and up to two neighbours, tracked in lastQuery and seenQueries. It
 * then falls through to per-provider scheduling, which delays and routes jobs by a cooldown read
 * from the database.
 */
package unnamed

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.garmetix.enrichment.work.LyricsEnrichmentWorker
import com.garmetix.enrichment.work.MetadataEnrichmentWorker
import java.util.LinkedHashSet
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import androidx.concurrent.futures.await
import androidx.room.util.performSuspending
import unnamed.EnrichQueueQuery as QueryAction
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class EnrichmentScheduler(
    private val context: Context,
    private val repository: EnrichmentSettings,
    private val preferences: ItemLoader,
    private val throttle: Controller,
) {
    /**
     * Whenever both locks are held, this one is taken first, so the two are never acquired in
     * opposite orders.
     */
    private val workLock = Mutex()
    private val queueLock = Mutex()

    /**
     * Clearing lastQuery makes the next processBatch treat its hash as new. Each of the six unique
     * names this class enqueues is then cancelled, waiting on each cancellation in turn. No lock
     * is taken here; the callers in this class already hold queueLock.
     */
    suspend fun resetAll() {
        lastQuery = null
        seenQueries.clear()
        val workManager = WorkManager.getInstance(context)
        listOf(
            "dyla-enrichment-lyrics-v1",
            "dyla-enrichment-meta-v1",
            "dyla-enrichment-lyrics-focus-v2",
            "dyla-enrichment-meta-focus-v2",
            "dyla-enrichment-lyrics-retry-v2",
            "dyla-enrichment-meta-retry-v2",
        ).forEach { workName ->
            workManager.cancelUniqueWork(workName).result.await()
        }
    }

    /**
     * The flag is stored before anything else, so calls re-reading enabledFlow stop early.
     * Enabling schedules nothing by itself.
     */
    suspend fun refresh(enabled: Boolean) = workLock.withLock {
        repository.setEnabled(enabled)
        if (!enabled) {
            preferences.cancelAll()
            queueLock.withLock {
                resetAll()
            }
        }
    }

    /**
     * Both provider jobs are always rebuilt, so their constraints pick up the new Wi-Fi setting
     * through buildConstraints. Focus jobs are cancelled and not re-enqueued.
     */
    suspend fun refreshAndEnqueue(wifiOnly: Boolean) = workLock.withLock {
        repository.setWifiOnly(wifiOnly)
        preferences.cancelAll()
        queueLock.withLock {
            resetAll()
            scheduleEnrichment("LYRICS")
            scheduleEnrichment("METADATA")
        }
    }

    suspend fun processBatch(currentHash: String, hashes: ArrayList<String>) = queueLock.withLock {
        if (currentHash.isBlank()) return@withLock
        if (!repository.enabledFlow.first()) return@withLock
        val queryChanged = currentHash != lastQuery
        // Enabled is checked again after prioritize suspends, because refresh(false) stores the
        // flag before it waits for queueLock.
        throttle.prioritize(currentHash, 1000)
        if (!repository.enabledFlow.first()) return@withLock
        // A new current hash replaces pending focus jobs and forgets the neighbours sent for the
        // previous one. A repeated hash gets no new focus job.
        if (queryChanged) {
            enqueueFocused(currentHash, replace = true)
            lastQuery = currentHash
            seenQueries.clear()
        }

        // Example: hashes [a, cur, a, b, c] with currentHash cur filter to [a, a, b, c], then
        // distinct gives [a, b, c] and take(2) gives [a, b].
        val queue = hashes
            .filter { it.isNotBlank() && it != currentHash }
            .distinct()
            .take(2)

        for (hash in queue) {
            // Seen hashes are skipped without a replacement, since the list was already cut to
            // two.
            if (hash in seenQueries) continue
            throttle.prioritize(hash, 900)
            if (!repository.enabledFlow.first()) return@withLock
            enqueueFocused(hash, replace = false)
            seenQueries += hash
        }

        // Sync the current hash and the first hash of the batch on the IO dispatcher.
        withContext(Dispatchers.IO) { throttle.sync(currentHash) }
        // This is the first entry of the unfiltered list, so it can be currentHash itself.
        hashes
            .take(1)
            .forEach { hash -> withContext(Dispatchers.IO) { throttle.sync(hash) } }
        scheduleEnrichment("LYRICS")
        scheduleEnrichment("METADATA")
    }

    suspend fun enqueue(provider: String) = queueLock.withLock {
        scheduleEnrichment(provider)
    }

    suspend fun enqueueAll() = queueLock.withLock {
        scheduleEnrichment("LYRICS")
        scheduleEnrichment("METADATA")
    }

    private suspend fun scheduleEnrichment(provider: String) {
        if (!repository.enabledFlow.first()) return

        // The cooldown timestamp for the provider is read through Room's performSuspending. A null
        // result schedules nothing.
        val cooldownUntil = performSuspending(
            throttle.dao.database,
            true,
            false,
            QueryAction(provider, 10),
        ) ?: return
        // Example: a cooldown 5000 ms ahead gives a delay of 5000; a cooldown already past clamps
        // to 0.
        val delayMs = (cooldownUntil - System.currentTimeMillis()).coerceAtLeast(0L)
        val constraints = buildConstraints()

        // Pending work is replaced only while a cooldown delays the next run;
        // otherwise the new request is appended.
        val policy = if (delayMs > 0L) {
            ExistingWorkPolicy.REPLACE
        } else {
            ExistingWorkPolicy.APPEND_OR_REPLACE
        }
        val manager = WorkManager.getInstance(context)
        // Delayed jobs use a separate retry name, so they do not share a chain with undelayed jobs
        // of the same provider.
        val workTag = when {
            provider == "LYRICS" && delayMs > 0L -> "dyla-enrichment-lyrics-retry-v2"
            provider == "LYRICS" -> "dyla-enrichment-lyrics-v1"
            delayMs > 0L -> "dyla-enrichment-meta-retry-v2"
            else -> "dyla-enrichment-meta-v1"
        }
        val queryWork = manager.getWorkInfosForUniqueWorkFlow(workTag).first()
            .filterNot { it.state.isFinished }
        // With no cooldown, a name keeps at most two unfinished jobs, and further calls are
        // dropped.
        if (delayMs == 0L && queryWork.size >= 2) {
            return
        }

        // During a cooldown with a job already running, append instead of
        // replacing it, but keep at most two unfinished jobs.
        val policyForQueue = if (delayMs > 0L && queryWork.any { it.state == WorkInfo.State.RUNNING }) {
            if (queryWork.size >= 2) return
            ExistingWorkPolicy.APPEND_OR_REPLACE
        } else {
            policy
        }
        if (provider == "LYRICS") {
            val request = OneTimeWorkRequest.Builder(LyricsEnrichmentWorker::class.java)
                .setConstraints(constraints)
                .setInitialDelay(delayMs, TimeUnit.MILLISECONDS)
                .build()
            manager.enqueueUniqueWork(workTag, policyForQueue, request).result.await()
        } else {
            val request = OneTimeWorkRequest.Builder(MetadataEnrichmentWorker::class.java)
                .setConstraints(constraints)
                .setInitialDelay(delayMs, TimeUnit.MILLISECONDS)
                .build()
            manager.enqueueUniqueWork(workTag, policyForQueue, request).result.await()
        }
    }

    /**
     * A lyrics job and then a metadata job are enqueued, each under its own focus name with the
     * hash as content_hash. With replace, pending focus jobs are dropped; otherwise the new job is
     * chained after them. When expedited quota runs out, the request runs as normal work.
     */
    private suspend fun enqueueFocused(hash: String, replace: Boolean) {
        if (!repository.enabledFlow.first()) return
        val constraints = buildConstraints()
        val input = workDataOf("content_hash" to hash)
        val policy = if (replace) {
            ExistingWorkPolicy.REPLACE
        } else {
            ExistingWorkPolicy.APPEND_OR_REPLACE
        }
        val manager = WorkManager.getInstance(context)
        val lyricsRequest = OneTimeWorkRequest.Builder(LyricsEnrichmentWorker::class.java)
            .setConstraints(constraints)
            .setInputData(input)
            .apply {
                setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            }
            .build()
        manager.enqueueUniqueWork(
            "dyla-enrichment-lyrics-focus-v2",
            policy,
            lyricsRequest,
        ).result.await()

        val metadataRequest = OneTimeWorkRequest.Builder(MetadataEnrichmentWorker::class.java)
            .setConstraints(constraints)
            .setInputData(input)
            .apply {
                setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            }
            .build()
        manager.enqueueUniqueWork(
            "dyla-enrichment-meta-focus-v2",
            policy,
            metadataRequest,
        ).result.await()
    }

    /**
     * The setting is read at build time: true requires an unmetered network, false any connection.
     * Jobs already enqueued keep the constraints they were built with.
     */
    suspend fun buildConstraints(): Constraints {
        val wifiOnly = repository.wifiOnlyFlow.first()
        return Constraints.Builder()
            .setRequiredNetworkType(
                when {
                    wifiOnly -> NetworkType.UNMETERED
                    else -> NetworkType.CONNECTED
                },
            )
            .build()
    }

    /**
     * This is the last hash that processBatch gave focus work. It is null after resetAll, so the
     * next batch counts as a new query.
     */
    private var lastQuery: String? = null
    /**
     * These are the neighbour hashes already enqueued for lastQuery. The set is cleared when the
     * current hash changes or on reset.
     */
    private val seenQueries = LinkedHashSet<String>()
}
