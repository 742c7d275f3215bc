/*
 * Downloads a video's audio into a cache directory and keeps a per-video state map that callers
 * observe as a StateFlow. The m4a path resolves a stream, fetches it in ranged chunks into a .part
 * file, resolves the stream again when a range is refused, and renames the file once its length
 * matches the total. The mp3 path runs a DownloadAction on the IO dispatcher and accepts any
 * non-empty output. Both report failures through Logger3.illegalState.
 */
package unnamed

import android.content.Context
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runInterruptible
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient as HttpClient
import okhttp3.OkHttpClient.Builder as HttpConfigBuilder
import okhttp3.Request.Builder as HttpRequestBuilder
import unnamed.DownloadAction as ActionTask

class AudioDownloader(
    val context: Context,
    val streamResolver: YouTubeResolver,
    val settingsStore: YtDlpDownloader,
    val appSettings: TrackImporter,
    val downloadEvents: TrackStore,
    val scope: CoroutineScope,
) {
    /**
     * Maps each video id to its state; setDownloadState adds or replaces one entry atomically
     * through update.
     */
    val mutableState = MutableStateFlow<Map<String, StreamItem>>(emptyMap())
    val _parsedText: StateFlow<Map<String, StreamItem>> = mutableState.asStateFlow()
    val snapshots = context.getSharedPreferences("youtube_saved", Context.MODE_PRIVATE)
    /**
     * Shared client for the range requests, with a 20 second connect timeout and a 30 second read
     * timeout.
     */
    val client: HttpClient = HttpConfigBuilder().apply {
            connectTimeout(20L, TimeUnit.SECONDS)
            readTimeout(30L, TimeUnit.SECONDS)
        }.build()
    val activeJobs = ConcurrentHashMap<String, Job>()
    val pendingItems = ConcurrentHashMap<String, Deferred<File?>>()

    /**
     * Recomputed on each access; mkdirs creates the directory if it is missing before any file
     * goes into it.
     */
    val audioDirectory: File
        get() = File(context.cacheDir, "youtube-audio").apply { mkdirs() }

    suspend fun downloadM4a(videoId: String, onProgress: (Float) -> Unit): File? {
        var stream = streamResolver.resolveStream(videoId, "140") ?: return null
        // Only itag 140 served as audio/mp4 is accepted; any other stream fails before any file is
        // created (the save then tries yt-dlp).
        if (stream.itag != "140" || !stream.mimeType.contains("audio/mp4")) {
            Logger3.illegalState("no m4a for $videoId")
            return null
        }
        val finalFile = File(audioDirectory, "$videoId.m4a")
        val partial = File(audioDirectory, "$videoId.m4a.part")
        // The length is kept in a LongRef so DownloadToFileAction can update it; -1 means the
        // total is not yet known.
        val totalLength = Ref.LongRef().apply { element = stream.contentLength ?: -1L }
        var refreshesLeft = 3
        // The part file's length is the resume offset, so a .part left by an earlier run continues
        // instead of restarting.
        while (totalLength.element < 0L || partial.length() < totalLength.element) {
            // Cancellation is checked before every chunk.
            currentCoroutineContext().ensureActive()
            val start = partial.length()
            // Each range request asks for at most 4 MiB.
            val end = if (totalLength.element > 0L) minOf(totalLength.element - 1L, start + 4_194_303L) else start + 4_194_303L
            val requestBuilder = HttpRequestBuilder()
            requestBuilder.url(stream.url)
            requestBuilder.header("Range", "bytes=$start-$end")
            val rangeRequest = requestBuilder.build()
            // runInterruptible runs the blocking write on IO so that cancellation can interrupt
            // it; a true result takes the refused-range path below.
            val missingPartialFile = runInterruptible(
                Dispatchers.IO,
                DownloadToFileAction(this, rangeRequest, totalLength, start, partial),
            )
            if (missingPartialFile) {
                // A refused range gets a freshly resolved stream, up to three times.
                refreshesLeft -= 1
                if (refreshesLeft < 0) {
                    Logger3.illegalState("YouTube refused the download")
                    return null
                }
                // The refreshed stream keeps the same itag and passes true to resolveStream.
                stream = streamResolver.resolveStream(videoId, stream.itag, true) ?: return null
            } else if (totalLength.element > 0) {
                // For example, 5,000,000 of 10,000,000 bytes reports 0.5.
                onProgress((partial.length().toFloat() / totalLength.element).coerceIn(0f, 1f))
            }
        }
        // A total that stays 0, for example, ends the loop at once and fails here, as does a part
        // file longer than the total.
        if (totalLength.element <= 0 || partial.length() != totalLength.element) {
            Logger3.illegalState("The download stopped early")
            return null
        }
        // If the rename fails, the .part file is left in place.
        if (!partial.renameTo(finalFile)) {
            Logger3.illegalState("Couldn't keep the download")
            return null
        }
        onProgress(1f)
        return finalFile
    }

    suspend fun downloadMp3(videoId: String, onProgress: (Float) -> Unit): File? {
        // The downloader's setup runs before the mp3 file path is used.
        settingsStore.ensureInitialized()
        val target = File(audioDirectory, "$videoId.mp3")
        val jobCtx = currentCoroutineContext()
        // The action gets kind 7, the target file, the progress callback and this coroutine's
        // context; its result is ignored and success is judged only by the file's size.
        runInterruptible(
            Dispatchers.IO,
            ActionTask(this, videoId, target, onProgress, jobCtx, 7),
        )
        // A file that was never created has length 0, so it also returns null.
        if (target.length() <= 0) {
            Logger3.illegalState("Nothing was downloaded")
            return null
        }
        return target
    }

    /**
     * Callers get the read-only view; only setDownloadState changes the map.
     */
    fun downloadStates(): StateFlow<Map<String, StreamItem>> = _parsedText

    fun setDownloadState(videoId: String, state: StreamItem) {
        mutableState.update { it + (videoId to state) }
    }
}
