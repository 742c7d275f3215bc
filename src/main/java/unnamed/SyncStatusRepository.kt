/*
 * Tracks which queued media item is in focus and drives enrichment for it. updateState reads the
 * queue into a MutableStateFlow of FocusState holding the current item and at most two following
 * items, each reduced to an id and an optional hash. processPending collects that flow and, for
 * each focus, resolves hashes, runs the batch and analyses tracks that are not yet analysed. reset
 * detaches the player listener, cancels scope and publishes an empty focus.
 */
package unnamed

import android.content.Context
import android.util.Log
import androidx.work.impl.WorkDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import androidx.media3.common.MediaItem as MediaQueueItem
import androidx.work.Configuration as WorkSettings
import androidx.work.WorkerParameters.RuntimeExtras as ValueHolder
import androidx.work.impl.foreground.ForegroundProcessor as WorkForeground
import androidx.work.impl.model.WorkSpec as WorkLauncher
import androidx.work.impl.utils.taskexecutor.TaskExecutor as WorkTaskQueue
import unnamed.AnalysisRepository as SyncStore
import unnamed.EnrichmentScheduler as SyncSource

internal class SyncStatusRepository {
    val source: Any?
    val trackLoader: Any?
    val store: Any?
    var scope: Any? = null
    var player: Any? = null
    val state: Any?
    val listener: Any?

    constructor(source: SyncSource, trackLoader: TrackLoader, store: SyncStore) {
        this.source = source
        this.trackLoader = trackLoader
        this.store = store
        // The focus starts empty, and reset restores this same value.
        state = MutableStateFlow(FocusState(currentHash = null, upcomingHashes = emptyList()))
        // reset removes this same instance from player, so it must stay the one that was
        // registered.
        listener = PlayerListener(1.toByte(), this)
    }

    /**
     * Publishing the empty focus makes a running processPending skip work, because its current
     * hash resolves to nothing.
     */
    fun reset() {
        val networkCallback = player as PlaylistPlayer?
        networkCallback?.removeListener(listener as PlayerListener)
        player = null

        val ctx = scope as CoroutineScope?
        ctx?.cancel()
        scope = null

        (state as MutableStateFlow<FocusState>).value = FocusState(currentHash = null, upcomingHashes = emptyList())
    }

    fun updateState(originKey: QueuePlayer) {
        val current = originKey.currentItem()

        // Only the next two queued items are reported, and only while something is current.
        val upcoming = if (current == null) {
            emptyList()
        } else {
            // With currentIndex 3 and itemCount 5, the range is 4 until 5, so only item 4 is
            // reported; at the last item the range is empty.
            val nextIndex = originKey.currentIndex() + 1
            val totalSize = originKey.itemCount()
            val indices = nextIndex until totalSize
            indices.take(2).map { idx ->
                val item = originKey.itemAt(idx)
                createHashInfo(item)
            }
        }

        (state as MutableStateFlow<FocusState>).value = FocusState(
            currentHash = current?.let { createHashInfo(it) },
            upcomingHashes = upcoming
        )
    }

    private fun createHashInfo(vh: MediaQueueItem): Item3 {
        val id = vh.mediaId
        // Media ids that are not numeric give a null id, so resolveHash can rely only on the
        // stored hash.
        val contentId: Long? = id.toLongOrNull()

        val customData = vh.mediaMetadata.extras
        // A blank extra is treated as absent.
        val hash: String? = customData?.getString("dyla.content_hash")?.takeIf { it.isNotBlank() }

        return Item3(id = contentId, hash = hash)
    }

    /**
     * A stored hash wins. Otherwise the track is loaded by id, and the result is null when there
     * is no id or the loaded hash is missing or blank.
     */
    suspend fun resolveHash(hg: Item3): String? {
        if (hg.hash != null) return hg.hash
        val id = hg.id ?: return null
        val track = (this.trackLoader as TrackLoader).load(id)
        return track?.contentHash?.takeIf { it.isNotBlank() }
    }

    // svc: the playback service's two calls, written from them.
    /** Publishes the focus of [player]'s queue now; [listener] keeps it current from then on. */
    fun observe(player: PlaylistPlayer) = updateState(QueuePlayer(player))

    /**
     * For each new focus: the current track's enrichment goes first, with the next two behind it
     * (EnrichmentScheduler.processBatch), and those of them not yet analysed for mixing are analysed.
     */
    suspend fun processPending() {
        (state as MutableStateFlow<FocusState>).collectLatest { focus ->
            val current = focus.currentHash?.let { resolveHash(it) } ?: return@collectLatest
            // Entries that cannot be resolved are dropped, so this list may hold fewer than two
            // hashes.
            val upcoming = focus.upcomingHashes.mapNotNullTo(ArrayList()) { resolveHash(it) }
            // collectLatest cancels this block when a new focus arrives. Cancellation is rethrown
            // so runCatching does not swallow it, while other failures are logged and collection
            // continues.
            runCatching {
                (source as SyncSource).processBatch(current, upcoming)
                val analyser = store as SyncStore
                // The analysed set is fetched once per focus, and hashes already in it are
                // skipped.
                val done = analyser.analysedTrackIds()
                // The current hash is handled first, ahead of the upcoming ones.
                for (hash in listOf(current) + upcoming) {
                    if (hash !in done) analyser.generateForTrack(hash)?.let { analyser.update(it) }
                }
            }.onFailure { if (it is kotlinx.coroutines.CancellationException) throw it; Log.w("DylaEnrichment", "focus: ${it.message}") }
        }
    }

    constructor(
        context: Context,
        settings: WorkSettings?,
        taskQueue: WorkTaskQueue?,
        foreground: WorkForeground,
        database: WorkDatabase?,
        launcher: WorkLauncher?,
        items: ArrayList<*>?,
    ) {
        source = settings
        trackLoader = taskQueue
        store = foreground
        scope = database
        player = launcher
        state = items
        listener = context.applicationContext
        ValueHolder()
    }
}
