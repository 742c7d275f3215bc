package unnamed

import java.io.File
import kotlin.coroutines.CoroutineContext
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

/** A video's download state in AudioDownloader's map. */
class StreamItem
