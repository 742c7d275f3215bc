/*
 * Wraps the yt-dlp and ffmpeg Android libraries to fetch audio and metadata through the YoutubeDL
 * singleton that ensureInitialized sets up, along with a daily yt-dlp self-update.
 * downloadWithStrategies turns a URL or search term into an MP3 by walking an ordered list of
 * extractor settings and retrying transient failures once. fetchInfoJson returns yt-dlp's JSON
 * dump, which toMediaEntry maps to a MediaEntry. Failures surface as DownloadFailedException,
 * carrying a trimmed error line and a transient flag from ErrorClassifier.
 */
package unnamed

import android.content.Context
import android.util.Log
import com.garmetix.plugin.api.DownloadFailedException
import com.garmetix.plugin.api.MediaEntry
import com.yausername.ffmpeg.FFmpeg
import com.yausername.youtubedl_android.YoutubeDL
import com.yausername.youtubedl_android.YoutubeDLRequest
import java.io.File
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

class YtDlpDownloader(private val context: Context) {

    @Volatile private var initialized = false
    private val initMutex = Mutex()

    // Initializes youtube-dl and ffmpeg once. Mutex-guarded so concurrent first callers
    // initialize only once.
    suspend fun ensureInitialized() {
        initMutex.withLock {
            // If a step below throws, this stays false, so the next call reruns the whole setup,
            // including steps that already succeeded.
            if (initialized) return
            try {
                YoutubeDL.getInstance().init(context)
            } catch (e: Exception) {
                throw DownloadFailedException("The downloader could not start: ${e.message}", false)
            }
            try {
                FFmpeg.getInstance().init(context)
            } catch (e: Exception) {
                throw DownloadFailedException("The audio converter could not start: ${e.message}", false)
            }
            // This runs inside the lock, so the first caller also waits for any update attempt.
            checkYtDlpUpdate()
            initialized = true
        }
    }

    // At most once per day, update yt-dlp from the stable channel. Best-effort: on failure the
    // bundled copy stays in use.
    fun checkYtDlpUpdate() {
        val prefs = context.getSharedPreferences("spotify_port", Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        // The 24-hour window is in milliseconds (86,400,000). A missing key reads as 0, so the
        // first call always checks.
        if (now - prefs.getLong("last_ytdlp_update_check", 0L) < 24 * 60 * 60 * 1000L) return
        runCatching { YoutubeDL.getInstance().updateYoutubeDL(context, YoutubeDL.UpdateChannel._STABLE) }
            .onFailure { Log.w("DylaYtDlp", "yt-dlp update check failed, using the bundled copy: ${it.message}") }
        // The timestamp is stored even after a failed update, so a failure is not retried until
        // the window passes.
        prefs.edit().putLong("last_ytdlp_update_check", now).apply()
    }

    /**
     * args pairs an option with its value; a null value adds the option alone.
     */
    private data class Strategy(val name: String, val args: List<Pair<String, String?>>)

    companion object {
        // Ordered fallback chain of yt-dlp YouTube player clients, tried in turn.
        private val strategies = listOf(
            Strategy("android", listOf("--extractor-args" to "youtube:player_client=android")),
            Strategy("default", emptyList()),
            Strategy("ios", listOf("--extractor-args" to "youtube:player_client=ios")),
            Strategy("tv_simply", listOf("--extractor-args" to "youtube:player_client=tv_simply")),
            Strategy("web_safari", listOf("--extractor-args" to "youtube:player_client=web_safari")),
        )

        /**
         * Blocking download of [query] (a URL or a search term) into [output] as an MP3, run on the
         * calling thread. Walks the strategy chain until one produces a file; [shouldCancel] is
         * checked before each attempt. Throws [DownloadFailedException] (possibly transient) if all fail.
         */
        @JvmStatic
        fun downloadWithStrategies(
            query: String,
            output: File,
            shouldCancel: () -> Boolean,
            onProgress: (Float) -> Unit,
        ) {
            // Anything not starting with an http(s) scheme becomes a single-result search, so "foo
            // bar" is sent as "ytsearch1:foo bar".
            val isUrl = query.startsWith("https://") || query.startsWith("http://")
            val source = if (isUrl) query else "ytsearch1:$query"
            var lastError: String? = null

            for ((index, strategy) in strategies.withIndex()) {
                // Each strategy gets at most two tries.
                var attempt = 0
                while (attempt < 2) {
                    if (shouldCancel()) throw DownloadFailedException("Cancelled", false)
                    attempt++
                    output.delete()
                    // Clears leftovers from an earlier try: the output file and any sibling whose
                    // name begins with the output name. This keeps a stale file from passing the
                    // size check below.
                    output.parentFile?.listFiles { f -> f.name.startsWith(output.name) }
                        ?.forEach { it.delete() }

                    val request = YoutubeDLRequest(source).apply {
                        addOption("-x")
                        addOption("--audio-format", "mp3")
                        addOption("--audio-quality", "0")
                        addOption("--no-playlist")
                        addOption("-o", output.absolutePath)
                        addOption("--retries", "10")
                        addOption("--fragment-retries", "10")
                        addOption("--extractor-retries", "3")
                        addOption("--socket-timeout", "30")
                        addOption("--force-overwrites")
                        for ((key, value) in strategy.args) {
                            if (value == null) addOption(key) else addOption(key, value)
                        }
                    }

                    try {
                        YoutubeDL.getInstance().execute(
                            request,
                            output.name
                        ) { progress, _, _ -> onProgress(progress / 100f) }
                        lastError = null
                    } catch (e: Exception) {
                        // Keeps the first line that mentions ERROR, or else the whole message. A
                        // null message leads to "failed", so a try that threw never counts as
                        // success.
                        lastError = e.message?.lineSequence()
                            ?.firstOrNull { "ERROR" in it }?.trim() ?: e.message
                        Log.w("DylaYtDlp", "Strategy '${strategy.name}' failed: $lastError")
                        if (lastError == null) lastError = "failed"
                    }
                    // A run that returns normally but leaves no non-empty file still counts as a
                    // failure for this strategy.
                    if (lastError == null && !(output.exists() && output.length() > 0)) {
                        lastError = "no file produced by ${strategy.name}"
                    }

                    if (lastError == null) {
                        // Logs only when success needed a later strategy or a second try.
                        if (index > 0 || attempt > 1) {
                            Log.i(
                                "DylaYtDlp",
                                "Recovered '$query' with '${strategy.name}' (try $attempt)"
                            )
                        }
                        return
                    }
                    // Only transient errors retry the same strategy; anything else moves to the next one.
                    if (!ErrorClassifier.isTransient(lastError) || attempt > 1) break
                    // The 2500 ms pause happens only before the second try of a strategy.
                    Thread.sleep(2500L)
                }
            }

            val raw = lastError
            // The reported reason is the text after "ERROR:", trimmed and cut to 160 characters;
            // "ERROR: Video unavailable" becomes "Video unavailable".
            val reason = raw?.substringAfter("ERROR:")?.trim()
                ?.take(160) ?: "no audio found"
            // Whether the caller may retry depends only on the last error, not on errors from
            // earlier strategies.
            throw DownloadFailedException(
                reason,
                ErrorClassifier.isTransient(raw)
            )
        }

        @JvmStatic
        fun JSONObject.toMediaEntry(query: String?): MediaEntry {
            // The URL falls back from webpage_url to url to the query. A result not starting with
            // "http" is rebuilt as a watch URL from the id field.
            val url = optString("webpage_url").ifBlank { optString("url") }
                .ifBlank { query ?: "" }.let {
                    if (it.startsWith("http")) it
                    else "https://www.youtube.com/watch?v=${optString("id")}"
                }
            val duration = optDouble("duration", Double.NaN).let {
                // Seconds become milliseconds, so 212.5 gives 212500; a missing or non-numeric
                // duration gives null.
                if (it.isNaN()) null else (it * 1000).toLong()
            }
            return MediaEntry(
                url,
                optString("title").ifBlank { "Untitled" },
                optString("uploader").ifBlank { optString("channel") }.ifBlank { null },
                duration,
            )
        }

        /** Runs yt-dlp in JSON mode on [source] with the extra [args] and returns its output. */
        @JvmStatic
        @Throws(DownloadFailedException::class)
        fun fetchInfoJson(source: String, args: List<Pair<String, String?>>): String {
            val request = YoutubeDLRequest(source).apply {
                addOption("-J")
                addOption("--no-playlist")
                addOption("--socket-timeout", "20")
                for ((key, value) in args) {
                    if (value == null) addOption(key) else addOption(key, value)
                }
            }
            try {
                // Returns only the captured standard output text.
                return YoutubeDL.getInstance().execute(request).out
            } catch (e: Exception) {
                // Errors are reduced the same way as in downloadWithStrategies, with "failed" used
                // when the message is null.
                val error = e.message?.lineSequence()
                    ?.firstOrNull { "ERROR" in it }?.trim() ?: e.message
                val reason = error?.substringAfter("ERROR:")?.trim()
                    ?.take(160) ?: "failed"
                throw DownloadFailedException(reason, ErrorClassifier.isTransient(error))
            }
        }
    }
}
