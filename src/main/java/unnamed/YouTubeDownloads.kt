package unnamed

import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/** A saved YouTube song's MP3 (kind 7), downloaded with yt-dlp on the calling thread. */
class DownloadAction(
    private val owner: Any,
    private val videoId: String,
    private val output: File,
    private val onProgress: (Float) -> Unit,
    private val callerContext: CoroutineContext,
    private val variant: Byte,
) : () -> Unit {
    override fun invoke() {
        YtDlpDownloader.downloadWithStrategies("https://www.youtube.com/watch?v=$videoId", output, { !callerContext.isActive }, onProgress)
    }
}

/** A video's download state in AudioDownloader's map (Failed2 is its failure). */
interface StreamItem

/** Saved into the library as this track. */
data class Saved(val trackId: Long) : StreamItem

/** Being downloaded: the fraction done, null while unknown. */
data class SaveProgress(val fraction: Float?) : StreamItem

/** A save's download progress, shown in the downloader's state map (kind 3). */
class DownloadCallback(private val downloader: AudioDownloader, private val videoId: String, private val kind: Int) : (Float) -> Unit {
    override fun invoke(fraction: Float) = downloader.setDownloadState(videoId, SaveProgress(fraction))
}

/** The track a video was saved as before, while it is still in the library; else null (and forgotten). */
class SavedTrackLookup(
    private val downloader: AudioDownloader,
    private val videoId: String,
    private val unused: Any?,
) : suspend (CoroutineScope) -> Long? {
    override suspend fun invoke(scope: CoroutineScope): Long? {
        val id = downloader.snapshots.getLong(videoId, -1L).takeIf { it >= 0 } ?: return null
        if (downloader.downloadEvents.findById(id) != null) return id
        downloader.snapshots.edit().remove(videoId).apply()
        return null
    }
}
