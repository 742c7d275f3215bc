/*
 * Media source for a plugin that gates every describe and download call on a host check from the
 * plugin manifest. It then makes sure the downloader is initialized and runs the blocking
 * MediaDownloadAction on the IO dispatcher. Downloads are written to a fresh file in the app
 * cache's imports folder.
 */
package unnamed

import android.content.Context

import com.garmetix.plugin.api.DownloadFailedException
import com.garmetix.plugin.api.DownloadedAudio
import com.garmetix.plugin.api.MediaListing
import com.garmetix.plugin.api.MediaDownloads

import java.io.File
import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import unnamed.MediaDownloadAction as ActionRunner
import unnamed.MediaDownloadAction as ActionTask
import unnamed.PluginApiAdapter as CodecWrapper

/**
 * [MediaDownloads] that checks each address against the plugin's allowed hosts
 * before describing or downloading media.
 */
class MediaDownloader(
    private val context: Context,
    val connectivity: YtDlpDownloader,
    val config: PluginManifest
) : MediaDownloads {

    /**
     * Built once from the manifest's allowed hosts and reused for every check.
     */
    private val addressChecker = CodecWrapper(config.allowedHosts)

    /**
     * Input that starts with a URL scheme must pass the allowed-host check;
     * other input is left alone.
     */
    private fun checkAddressAllowed(address: String) {
        val schemeRegex = Regex("^[a-z][a-z0-9+.-]*://", RegexOption.IGNORE_CASE)
        if (!schemeRegex.containsMatchIn(address.trim())) return
        if (!addressChecker.isHostAllowed(address.trim())) {
            throw DownloadFailedException(config.name + " may not download from that address", false)
        }
    }

    override suspend fun describe(address: String): MediaListing {
        checkAddressAllowed(address)
        // Initialization has to finish before the blocking action runs.
        connectivity.ensureInitialized()
        // runInterruptible turns coroutine cancellation into a thread interrupt for the blocking
        // action.
        return runInterruptible(Dispatchers.IO) {
            ActionRunner(this@MediaDownloader, address, 1).invoke() as MediaListing
        }
    }

    override suspend fun download(address: String, onProgress: (Float) -> Unit): DownloadedAudio {
        checkAddressAllowed(address)
        connectivity.ensureInitialized()
        // The folder is created on demand, and the result of mkdirs is not checked.
        val file = File(context.cacheDir, "imports").also { it.mkdirs() }
        // A nanosecond timestamp gives each download its own file name in the shared folder.
        val output = File(file, "${System.nanoTime()}.mp3")
        // The caller's coroutine context is captured here and passed into the task, which runs as
        // plain blocking code on an IO thread.
        val callerContext = coroutineContext
        return runInterruptible(Dispatchers.IO) {
            ActionTask(this@MediaDownloader, address, output, onProgress, callerContext, 4).invoke() as DownloadedAudio
        }
    }
}
