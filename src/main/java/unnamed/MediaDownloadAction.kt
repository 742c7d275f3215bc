package unnamed

import com.garmetix.plugin.api.DownloadFailedException
import com.garmetix.plugin.api.DownloadedAudio
import com.garmetix.plugin.api.MediaListing
import com.yausername.youtubedl_android.YoutubeDL
import com.yausername.youtubedl_android.YoutubeDLRequest
import android.util.Log
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.isActive
import org.json.JSONObject
import unnamed.YtDlpDownloader.Companion.toMediaEntry

/**
 * MediaDownloader's two actions (describe = kind 1, download = kind 4) as the merged ActionRunner and
 * ActionTask classes run them; those classes stay held, MediaDownloader names this one by aliased imports.
 */
class MediaDownloadAction(
    private val downloader: MediaDownloader,
    private val address: String,
    private val output: File?,
    private val onProgress: ((Float) -> Unit)?,
    private val callerContext: CoroutineContext?,
    private val kind: Byte,
) : () -> Any? {
    constructor(downloader: MediaDownloader, address: String, kind: Byte) : this(downloader, address, null, null, null, kind)

    override fun invoke(): Any? = when (kind.toInt()) {
        1 -> {
            val request = YoutubeDLRequest(address).apply {
                addOption("--flat-playlist")
                addOption("-J")
                addOption("--extractor-args", "youtube:player_client=android")
            }
            // Failures from running the request and from parsing its output both become
            // DownloadFailedException, the message cut to 120 characters.
            val obj = try {
                JSONObject(YoutubeDL.getInstance().execute(request).out)
            } catch (t: Exception) {
                throw DownloadFailedException("Could not read the link: ${t.message?.take(120)}", ErrorClassifier.isTransient(t.message))
            }
            // With no "entries" array the link is one item, parsed with the link itself.
            val entries = obj.optJSONArray("entries")
            MediaListing(
                obj.optString("title").ifBlank { "Untitled" },
                obj.optString("uploader").takeIf { it.isNotBlank() },
                if (entries == null) listOf(obj.toMediaEntry(address))
                else (0 until entries.length()).mapNotNull { entries.optJSONObject(it)?.toMediaEntry(null) },
            )
        }
        else -> {
            val context = callerContext!!
            YtDlpDownloader.downloadWithStrategies(address, output!!, { !context.isActive }, onProgress!!)
            Log.i("PluginImport", "${downloader.config.name} downloaded '$address'")
            DownloadedAudio(output)
        }
    }
}
