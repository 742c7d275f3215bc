/*
 * Resolves YouTube video ids into stream addresses, captions, related videos, search results and
 * picture-stream stats, keeping each kind in its own in-memory cache. Streams and searches first
 * try the direct video-info client. When that gives null or throws, they make sure the yt-dlp
 * engine is initialized and fall back to it. Stream resolution runs under a per-video mutex, so
 * concurrent callers for one id wait and then usually reuse the cached result. download builds on
 * resolveStream, resolveDirect uses probeEnd to reject addresses whose last bytes are refused, and
 * network and engine work runs on Dispatchers.IO.
 */
package unnamed

import android.util.Log

import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject
import com.garmetix.plugin.api.DownloadFailedException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class YouTubeResolver(private val client: YtDlpDownloader) {

    // Client for resolving video info directly, without the download engine.
    private val videoInfoProvider = KnownYouTubeApi()

    /**
     * Last resolved format per video id. Each resolve overwrites its entry, and no entry is ever
     * removed.
     */
    private val streamCache = ConcurrentHashMap<String, FormatInfo>()
    /**
     * Keyed by the trimmed query and stamped with the fetch time. The count is not part of the
     * key, so within ten minutes a call with a larger count gets the list stored by an earlier
     * call.
     */
    private val searchCache = ConcurrentHashMap<String, Pair<Long, List<CandidateInfo>>>()
    /**
     * One mutex per video id, created on the first resolve of that id.
     */
    private val locks = ConcurrentHashMap<String, Mutex>()
    /**
     * Only successful fetches are stored, so a failed fetch is tried again on the next call.
     */
    private val captionCache = ConcurrentHashMap<String, CaptionEntry>()
    /**
     * Related-video lists with their fetch time, judged by the same ten-minute window as searches.
     */
    private val videoListCache = ConcurrentHashMap<String, Pair<Long, List<CandidateInfo>>>()
    /**
     * Keyed by "videoId@index"; each entry carries its own expiry.
     */
    private val statsCache = ConcurrentHashMap<String, PictureResult>()

    /**
     * Captions for [videoId], cached once fetched; null when fetching fails.
     */
    suspend fun fetchCaptions(videoId: String): CaptionTrack? {
        if (!StreamFormatUtils.isVideoId(videoId)) {
            Logger2.illegalArgument("not a video id")
            return null
        }
        val cached = captionCache[videoId]
        if (cached != null) return cached.track

        // runCatching turns any thrown error into a failure, so the caller gets null and nothing
        // is cached.
        val track = withContext(Dispatchers.IO) {
            runCatching { videoInfoProvider.fetchCaptions(videoId) }
        }.onSuccess {
            captionCache[videoId] = CaptionEntry(it)
        }.onFailure {
            Log.w("DylaYouTube", "$videoId: captions not fetched: ${it.message}")
        }.getOrNull()
        return track
    }

    /**
     * Related videos for [videoId], without the video itself; cached for ten minutes.
     */
    suspend fun fetchVideoList(videoId: String): List<CandidateInfo>? {
        if (!StreamFormatUtils.isVideoId(videoId)) {
            Logger2.illegalArgument("not a video id")
            return null
        }
        // An entry counts only while it is under ten minutes old; an older one falls through and
        // is replaced below.
        videoListCache[videoId]?.let { (fetchedAt, list) ->
            if (System.currentTimeMillis() - fetchedAt < SearchCacheTtlMillis) return list
        }
        val related = withContext(Dispatchers.IO) { loadVideoList(videoId) }
            .filterNot { it.id == videoId }
        videoListCache[videoId] = System.currentTimeMillis() to related
        return related
    }

    /**
     * Resolves a stream for [videoId], one resolution per video at a time;
     * [refresh] skips the cached result.
     */
    suspend fun resolveStream(videoId: String, itag: String? = null, refresh: Boolean = false): FormatInfo? {
        if (!StreamFormatUtils.isVideoId(videoId)) {
            Logger2.illegalArgument("not a video id")
            return null
        }
        // Callers for the same id share this mutex, so a second caller waits for the first
        // resolution and then usually finds it in streamCache.
        val lock = locks.getOrPut(videoId) { Mutex() }
        return lock.withLock {
            if (!refresh) {
                // Reuse needs at least twenty minutes left on the address and, when an itag is
                // asked for, that same itag. For example, an address expiring in 25 minutes is
                // reused, while one expiring in 15 is fetched again.
                streamCache[videoId]
                    ?.takeIf { it.urlExpiresAtMillis - System.currentTimeMillis() >= StreamUrlRefreshEarlyMillis }
                    ?.takeIf { itag == null || it.itag == itag }
                    ?.let { return it }
            }

            // fetchFormat turns its own errors into null, so only a null here leads to the
            // fallback. If every player client fails, fetchFormatFallback throws
            // DownloadFailedException, which leaves the lock and reaches the caller with the cache
            // untouched.
            val format = withContext(Dispatchers.IO) { fetchFormat(videoId, itag) } ?: run {
                /* the primary path gave nothing → make sure the engine is ready,
                    then take the fallback path */
                client.ensureInitialized()
                withContext(Dispatchers.IO) { fetchFormatFallback(videoId, itag) }
            }

            streamCache[videoId] = format
            format
        }
    }

    /**
     * Resolves a stream directly, without the download engine. Null for live videos,
     * when no format fits, or when the end of the address cannot be reached.
     */
    fun resolveDirect(videoId: String, quality: String): FormatInfo? {
        // Blocking network call; resolveStream reaches it through fetchFormat on Dispatchers.IO.
        val videoInfo = videoInfoProvider.fetchVideoInfo(videoId) ?: return null
        if (videoInfo.live) return null
        val best = StreamFormatUtils.selectBestFormat(videoInfo.formats, quality) ?: return null
        // probeEnd is false only when the end range is refused; a probe that throws still counts
        // as reachable.
        if (!probeEnd(best.sizeBytes, best.url)) {
            Log.w("DylaYouTube", "$videoId: the direct address stops short")
            return null
        }
        Log.i("DylaYouTube", "$videoId: itag ${best.itag} directly".toString())
        // Expiry is read from the address when possible, else taken from expiresInSeconds, else
        // set to one hour: now + 3600 × 1000 ms.
        val expiresAt = StreamFormatUtils.parseExpireTime(best.url)
            ?: (System.currentTimeMillis() + (videoInfo.expiresInSeconds ?: 3600L) * 1000)
        return FormatInfo(
            videoId = videoId,
            itag = best.itag,
            url = best.url,
            mimeType = best.mimeType,
            contentLength = best.sizeBytes,
            durationMillis = videoInfo.durationMs,
            urlExpiresAtMillis = expiresAt,
            title = videoInfo.title,
            artist = videoInfo.channel,
        )
    }

    suspend fun search(query: String, count: Int): List<CandidateInfo> {
        // Trimming makes " cats " and "cats" share one cache entry, and a blank query returns an
        // empty list without any lookup.
        val key = query.trim()
        if (key.isEmpty()) return emptyList()
        val cached = searchCache[key]
        if (cached != null && System.currentTimeMillis() - cached.first < SearchCacheTtlMillis) {
            return cached.second
        }
        // searchPrimary gives null on any error. Errors from the fallback are not caught here, so
        // they reach the caller and leave the cache unchanged.
        val list = withContext(Dispatchers.IO) { searchPrimary(key, count) } ?: run {
            client.ensureInitialized()
            withContext(Dispatchers.IO) { searchFallback(key, count) }
        }
        searchCache[key] = System.currentTimeMillis() to list
        return list
    }

    /**
     * Writes the first [maxSeconds] seconds of [videoId]'s audio stream to [file] (the share of the
     * stream's bytes that time takes, or all of it when its length is unknown); false when no
     * stream resolves or the download fails.
     */
    suspend fun download(videoId: String, file: File, maxSeconds: Int): Boolean {
        // Only DownloadFailedException becomes false; any other error from resolveStream
        // propagates.
        val format = try {
            resolveStream(videoId)
        } catch (e: DownloadFailedException) {
            Log.w("DylaYouTube", "$videoId: no stream to download: ${e.message}")
            null
        } ?: return false
        // The limit is the share of contentLength that maxSeconds covers, capped at the whole
        // length. For example, 4,000,000 bytes over 200,000 ms with maxSeconds 30 gives 4,000,000
        // × 30 × 1000 / 200,000 = 600,000 bytes. An unknown length or a zero duration leaves
        // Long.MAX_VALUE: no Range header is sent and the read runs to the end.
        val limit = format.contentLength?.takeIf { format.durationMillis > 0 }
            ?.let { minOf(it, it * maxSeconds * 1000 / format.durationMillis) } ?: Long.MAX_VALUE
        return withContext(Dispatchers.IO) {
            runCatching {
                val connection = URL(format.url).openConnection() as HttpURLConnection
                try {
                    connection.connectTimeout = 8000
                    connection.readTimeout = 8000
                    // The Range end is inclusive, so 600,000 bytes is sent as bytes=0-599999.
                    if (limit != Long.MAX_VALUE) connection.setRequestProperty("Range", "bytes=0-${limit - 1}")
                    // return@runCatching yields false from the block, and the finally still
                    // disconnects.
                    if (connection.responseCode !in 200..299) return@runCatching false
                    file.parentFile?.mkdirs()
                    connection.inputStream.use { input ->
                        file.outputStream().use { out ->
                            val buffer = ByteArray(8192)
                            var left = limit
                            while (left > 0) {
                                // Each read asks for no more than the bytes still allowed, so the
                                // file stays within limit even if the server ignores the Range
                                // header.
                                val n = input.read(buffer, 0, minOf(buffer.size.toLong(), left).toInt())
                                if (n < 0) break
                                out.write(buffer, 0, n)
                                left -= n
                            }
                        }
                    }
                    // An empty body counts as failure even after a 2xx answer.
                    file.length() > 0
                } finally {
                    connection.disconnect()
                }
            }.onFailure { Log.w("DylaYouTube", "$videoId: download failed: ${it.message}") }.getOrDefault(false)
        }
    }

    /**
     * Stats for [videoId] at [index], cached per pair until shortly before they expire;
     * [refresh] skips the cached result.
     */
    suspend fun fetchStats(videoId: String, index: Int, refresh: Boolean): PictureResult? {
        if (!StreamFormatUtils.isVideoId(videoId)) {
            Logger2.illegalArgument("not a video id")
            return null
        }
        val key = "$videoId@$index"
        if (!refresh) {
            // Reuse needs strictly more than twenty minutes left, while resolveStream also accepts
            // exactly twenty.
            statsCache[key]
                ?.takeIf { it.expiresAt - System.currentTimeMillis() > StreamUrlRefreshEarlyMillis }
                ?.let { return it }
        }
        // loadStats throws through error() when info or formats are missing. That error reaches
        // the caller uncaught, and nothing is cached.
        val result = withContext(Dispatchers.IO) { loadStats(videoId, index) }
        statsCache[key] = result
        return result
    }

    private fun loadVideoList(videoId: String): List<CandidateInfo> = videoInfoProvider.fetchMixPlaylist(videoId)

    /**
     * Any exception becomes null here. A null from resolveDirect passes through as well, and
     * either one sends resolveStream to the fallback.
     */
    private fun fetchFormat(videoId: String, itag: String?): FormatInfo? =
        runCatching { resolveDirect(videoId, itag.orEmpty()) }
            .onFailure { Log.w("DylaYouTube", "$videoId: direct stream failed: ${it.message}") }.getOrNull()

    // yt-dlp's view of the video, one player client after another.
    private fun fetchFormatFallback(videoId: String, itag: String?): FormatInfo {
        // Clients are tried in playerClientArgs order. A client is skipped when its info fails to
        // fetch or parse, or when it offers no matching format.
        for ((name, args) in playerClientArgs) {
            val video = runCatching {
                StreamFormatUtils.parseFormats(YtDlpDownloader.fetchInfoJson("https://www.youtube.com/watch?v=$videoId", args))
            }.onFailure { Log.w("DylaYouTube", "$videoId: $name gave nothing: ${it.message}") }.getOrNull() ?: continue
            val best = StreamFormatUtils.selectBestFormat(video.formats, itag) ?: continue
            // Without an expiry in the address, it is assumed to last one hour from now.
            return FormatInfo(videoId, best.itag, best.url, best.mimeType, best.sizeBytes, video.durationMs,
                StreamFormatUtils.parseExpireTime(best.url) ?: (System.currentTimeMillis() + 3_600_000L), video.title, video.channel)
        }
        throw DownloadFailedException("no audio stream for $videoId", true)
    }

    private fun searchPrimary(query: String, count: Int): List<CandidateInfo>? =
        runCatching { videoInfoProvider.searchVideos(query).take(count) }
            .onFailure { Log.w("DylaYouTube", "search failed: ${it.message}") }.getOrNull()

    // yt-dlp's flat search: entries with an id, a title, a channel and a positive duration.
    private fun searchFallback(query: String, count: Int): List<CandidateInfo> {
        // yt-dlp's "ytsearchN:" prefix asks for N results, as in "ytsearch5:cats". --flat-playlist
        // takes no value, hence the null.
        val entries = JSONObject(YtDlpDownloader.fetchInfoJson("ytsearch$count:$query", listOf("--flat-playlist" to null)))
            .optJSONArray("entries") ?: return emptyList()
        return (0 until entries.length()).mapNotNull { entries.optJSONObject(it) }.mapNotNull { entry ->
            val seconds = entry.optDouble("duration", 0.0)
            val id = entry.optString("id")
            // Entries without a valid id, or with a missing or non-positive duration, are dropped,
            // so fewer than count items may come back.
            if (!StreamFormatUtils.isVideoId(id) || seconds <= 0) return@mapNotNull null
            // A blank title becomes "Untitled" and a blank channel falls back to uploader. A
            // duration of 212.5 s becomes 212,500 ms, and a missing view count (-1) becomes null.
            CandidateInfo(id, entry.optString("title").ifBlank { "Untitled" },
                entry.optString("channel").ifBlank { entry.optString("uploader") }, (seconds * 1000).toLong(),
                entry.optLong("view_count", -1).takeIf { it >= 0 })
        }
    }

    // The tallest video stream up to [maxHeight] px, else the smallest offered.
    private fun loadStats(videoId: String, maxHeight: Int): PictureResult {
        val formats = videoInfoProvider.fetchVideoInfo(videoId)?.videoFormats ?: error("$videoId: no video info")
        // With heights 360, 720 and 1080, a maxHeight of 720 picks 720, while 240 picks 360, the
        // smallest. The last argument lists every distinct height in ascending order, here [360,
        // 720, 1080].
        val chosen = formats.filter { it.height <= maxHeight }.maxByOrNull { it.height }
            ?: formats.minByOrNull { it.height } ?: error("$videoId: no video YouTube will send")
        return PictureResult(videoId, chosen.itag, chosen.url, chosen.height,
            StreamFormatUtils.parseExpireTime(chosen.url) ?: (System.currentTimeMillis() + 3_600_000L),
            formats.map { it.height }.distinct().sorted())
    }

    companion object {
        /**
         * Ten minutes, for the search and related-video caches.
         */
        private const val SearchCacheTtlMillis = 600_000L
        /**
         * Twenty minutes: cached addresses nearer than this to expiry are fetched again.
         */
        private const val StreamUrlRefreshEarlyMillis = 1_200_000L

        // Player clients to try, each with its extractor arguments.
        @JvmField
        val playerClientArgs: List<Pair<String, List<Pair<String, String>>>> = listOf(
            "visionos" to listOf("--extractor-args" to "youtube:player_client=visionos"),
            "default" to emptyList(),
            "android" to listOf("--extractor-args" to "youtube:player_client=android"),
            "ios" to listOf("--extractor-args" to "youtube:player_client=ios"),
            "tv_simply" to listOf("--extractor-args" to "youtube:player_client=tv_simply"),
            "web_safari" to listOf("--extractor-args" to "youtube:player_client=web_safari"),
        )

        /**
         * Asks for the last 256 bytes of [url]; false only when that range is refused.
         * A failed request counts as reachable.
         */
        @JvmStatic
        fun probeEnd(sizeBytes: Long?, url: String): Boolean = runCatching {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.connectTimeout = 8000
                connection.readTimeout = 8000
                var reachesEnd = true
                // With no size, or a size of 256 bytes or less, no request is sent and the address
                // counts as reachable.
                if (sizeBytes != null && sizeBytes > 256L) {
                    // Asks for the last 256 bytes, inclusive: a size of 1000 asks for
                    // bytes=744-999.
                    connection.setRequestProperty("Range", "bytes=${sizeBytes - 256L}-${sizeBytes - 1L}")
                    val responseCode = connection.responseCode
                    if (responseCode != 206) {
                        Log.w("DylaYouTube", "end probe answered $responseCode")
                    }
                    // Inside this branch, any status other than 206 Partial Content marks the end
                    // as unreachable.
                    if (responseCode != 206 && (sizeBytes > 256L || responseCode != 200)) {
                        reachesEnd = false
                    }
                }
                reachesEnd
            } finally {
                connection.disconnect()
            }
        }.onFailure {
            // Exceptions such as timeouts end up here, and the probe then returns true.
            Log.w(
                "DylaYouTube",
                "end probe failed: ${it.javaClass.simpleName}: ${it.message}; trusting the address"
            )
        }.getOrDefault(true)
    }
}
