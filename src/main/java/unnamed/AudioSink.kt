package unnamed

import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * One shared download of a resource into the audio cache, handed out by SharedResourceCache and
 * counted there in [refCount]. [fetcher] fills [editor]'s data file; [progress] follows it.
 */
class AudioSink(
    val cache: SharedResourceCache,
    val editor: RangeCacheEntry,
    /** Bytes per second of audio (length / duration), the unit of the read-ahead window. */
    val chunkSize: Long,
    val key: String,
    /** A suspending lambda that gives a fresh address when the old one is refused, or null. */
    val callback: ((Any?) -> Any?)?,
    /** Whether a changed ETag invalidates the bytes cached so far. */
    val enabled: Boolean,
) : ProgressListener {
    var refCount = 0

    val file: File get() = editor.dataFile
    val contentType: String? get() = editor.mimeType

    private val state = MutableStateFlow(DownloadProgress3(editor.ranges.getTotalLength(), editor.contentLength, null, false))
    val progress: StateFlow<DownloadProgress3> = state
    private val listeners = CopyOnWriteArrayList<() -> Unit>()

    val source = Source()

    val fetcher = EpisodeDownloader(
        cache.httpClient,
        editor,
        this,
        cache.scope,
        {
            // A full download reads to the end; otherwise two minutes ahead of the player (ten on
            // an unmetered network), resuming once less than one minute is left.
            if (source.fullDownload.get()) EngineParams(null, Long.MAX_VALUE)
            else EngineParams(chunkSize * (if (cache.isUnmetered() == true) 600 else 120), chunkSize * 60)
        },
        callback?.let { cb -> { suspendCoroutineUninterceptedOrReturn<String?> { c -> cb(c) } } },
        enabled,
    )

    /** The side callers steer: whether to fetch the whole file, and (re)starting the fetch. */
    inner class Source {
        val fullDownload = AtomicBoolean(false)

        fun resume() {
            fetcher.wantsPause.set(false)
            fetcher.start()
            fetcher.wakeChannel.trySend(Unit)
        }
    }

    fun addListener(listener: () -> Unit) {
        listeners += listener
    }

    private fun publish(change: (DownloadProgress3) -> DownloadProgress3) {
        state.update(change)
        listeners.forEach { it() }
    }

    override fun onLengthKnown(total: Long) = publish { it.copy(totalBytes = total) }

    override fun onRangeCached(start: Long, end: Long) = publish { it.copy(bytesDownloaded = editor.ranges.getTotalLength()) }

    override fun onComplete() = publish {
        it.copy(bytesDownloaded = editor.ranges.getTotalLength(), totalBytes = editor.contentLength, complete = true)
    }

    override fun onError(message: String) = publish { it.copy(failureMessage = message, complete = true) }
}
