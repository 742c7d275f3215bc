/*
 * Talks to YouTube's internal JSON API over blocking HTTP calls: it searches videos, reads a
 * video's mix playlist, turns a caption track into LRC text, and reads a player response for audio
 * and video stream formats. Every API request goes through postApi on one shared OkHttp client;
 * the caption file itself is a plain GET on the same client. The player endpoint needs a visitor
 * token, which requestPlayer gets by running a search that stores it in visitorData. So the first
 * fetchCaptions or fetchVideoInfo call may cost two requests. A LOGIN_REQUIRED answer clears the
 * token, and the next player call fetches a fresh one.
 */
package unnamed

import java.io.IOException
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.OkHttpClient as HttpClient
import okhttp3.Request.Builder as RequestBuilder
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Each instance keeps its own visitor token, while all instances share the companion's HTTP client
 * and base URL.
 */
class KnownYouTubeApi {

    /**
     * Volatile so that a token set by a search, or cleared after LOGIN_REQUIRED, in one thread is
     * seen by player requests in another.
     */
    @Volatile
    var visitorData: String? = null
    val client: HttpClient = sharedClient

    /**
     * Builds a new object on each call, so every request body nests its own copy rather than a
     * shared one.
     */
    fun webClientContext(): JSONObject {
        return JSONObject()
            .put("clientName", "WEB")
            .put("clientVersion", "2.20260708.00.00")
            .put("hl", "en")
            .put("gl", "US")
    }

    /**
     * The header client name and version go only into headers; the body carries its own context.
     * The User-Agent and visitor headers are added only when non-null. A non-2xx reply throws
     * IOException, and a body that is not JSON makes the JSONObject constructor throw.
     */
    fun postApi(
        endpoint: String,
        body: JSONObject,
        headerClientName: String,
        headerClientVersion: String,
        userAgent: String?,
        visitor: String?,
    ): JSONObject {
        // The URL is built by plain concatenation, so apiBaseUrl must end with a slash; for
        // example, "search" becomes ".../v1/search?prettyPrint=false".
        val request = RequestBuilder()
            .url("$apiBaseUrl$endpoint?prettyPrint=false")
            .method("POST", body.toString().toRequestBody(jsonMediaType))
            .header("X-YouTube-Client-Name", headerClientName)
            .header("X-YouTube-Client-Version", headerClientVersion)
        if (userAgent != null) {
            request.header("User-Agent", userAgent)
        }
        if (visitor != null) {
            request.header("X-Goog-Visitor-Id", visitor)
        }
        // use closes the response on both the normal and the throwing path.
        return client.newCall(request.build()).execute().use { reply ->
            if (!reply.isSuccessful) {
                throw IOException("YouTube answered ${reply.code}")
            }
            JSONObject(reply.body!!.string())
        }
    }

    fun searchVideos(query: String): ArrayList<CandidateInfo> {
        val body = JSONObject()
            .put("context", JSONObject().put("client", webClientContext()))
            .put("query", query)
        val root = postApi("search", body, "1", "2.20260708.00.00", null, null)
        // optString gives "" for a missing field, and isNullOrBlank also covers a missing
        // responseContext, so a blank value never overwrites a stored token.
        val visitor = root.optJSONObject("responseContext")?.optString("visitorData")
        if (!visitor.isNullOrBlank()) {
            visitorData = visitor
        }
        val results = ArrayList<CandidateInfo>()
        YoutubeParser.collectVideos(HashSet<String>(), results, root)
        return results
    }

    /**
     * The mix playlist id is "RD" followed by the video id. If the playlist panel or its contents
     * array is absent, the result is an empty list.
     */
    fun fetchMixPlaylist(videoId: String): List<CandidateInfo> {
        val body = JSONObject()
            .put("context", JSONObject().put("client", webClientContext()))
            .put("videoId", videoId)
            .put("playlistId", "RD$videoId")
        val root = postApi("next", body, "1", "2.20260708.00.00", null, null)
        val panel = root.optJSONObject("contents")
            ?.optJSONObject("twoColumnWatchNextResults")
            ?.optJSONObject("playlist")
            ?.optJSONObject("playlist")
            ?: return emptyList()
        val contents = panel.optJSONArray("contents") ?: return emptyList()
        val results = ArrayList<CandidateInfo>()
        // An entry is dropped if it has no renderer, no simpleText length, a length that fails to
        // parse or is not positive, or an id that fails videoIdRegex.
        for (index in 0 until contents.length()) {
            val renderer = contents.optJSONObject(index)?.optJSONObject("playlistPanelVideoRenderer") ?: continue
            val id = renderer.optString("videoId")
            val durationText = renderer.optJSONObject("lengthText")?.optString("simpleText") ?: continue
            val duration = YoutubeParser.parseDuration(durationText) ?: continue
            if (!StreamFormatUtils.videoIdRegex.matches(id) || duration <= 0) continue
            // A blank title becomes "Untitled". The channel tries the short byline, then the long
            // one, and may still end up blank.
            val title = YoutubeParser.extractText(renderer.optJSONObject("title")).ifBlank { "Untitled" }
            var channel = YoutubeParser.extractText(renderer.optJSONObject("shortBylineText"))
            if (channel.isBlank()) {
                channel = YoutubeParser.extractText(renderer.optJSONObject("longBylineText"))
            }
            results.add(CandidateInfo(id, title, channel, duration, null))
        }
        // Removes repeated ids but keeps the first one in its original order: ids A, B, A give A,
        // B, because seen.add returns false for the repeat.
        val seen = HashSet<String>()
        return results.filter { seen.add(it.id) }
    }

    /**
     * Returns null when there is no player response, no caption tracklist, no https track, or no
     * usable cue left after cleaning. Network and parse errors propagate.
     */
    fun fetchCaptions(videoId: String): CaptionTrack? {
        val root = requestPlayer(videoId) ?: return null
        val playlist = root.optJSONObject("captions")?.optJSONObject("playerCaptionsTracklistRenderer") ?: return null
        val trackArray = playlist.optJSONArray("captionTracks") ?: return null
        val tracks = ArrayList<Track2>()
        for (index in 0 until trackArray.length()) {
            val track = trackArray.optJSONObject(index) ?: continue
            // Only https base URLs are kept. Kind "asr" marks a generated track.
            val baseUrl = track.optString("baseUrl").takeIf { it.startsWith("https://") } ?: continue
            tracks.add(
                Track2(
                    baseUrl = baseUrl,
                    language = track.optString("languageCode"),
                    generated = track.optString("kind") == "asr",
                ),
            )
        }
        if (tracks.isEmpty()) return null

        val audioTracks = playlist.optJSONArray("audioTracks")
        // An explicit default audio index wins; otherwise a lone audio track is taken; otherwise
        // nothing is selected. The fallback to the first entry on the next line feeds only
        // premiumTrack, not the language.
        val selectedAudio = when {
            playlist.has("defaultAudioTrackIndex") -> audioTracks?.optJSONObject(playlist.optInt("defaultAudioTrackIndex"))
            audioTracks != null && audioTracks.length() == 1 -> audioTracks.optJSONObject(0)
            else -> null
        }
        val audio = selectedAudio ?: audioTracks?.optJSONObject(0)

        // A missing defaultCaptionTrackIndex gives -1, and getOrNull then yields null.
        val premiumTrack = audio?.let { tracks.getOrNull(it.optInt("defaultCaptionTrackIndex", -1)) }
        // Keeps the part before the first dot, so an id like "de.3" gives "de".
        var language = selectedAudio?.optString("audioTrackId")?.takeIf { it.isNotBlank() }?.substringBefore('.')

        // Language fallbacks in order: the default audio track in adaptiveFormats, then the
        // language of the only generated caption track, if there is exactly one.
        if (language == null) {
            val formats = root.optJSONObject("streamingData")?.optJSONArray("adaptiveFormats")
            if (formats != null) {
                for (index in 0 until formats.length()) {
                    val track = formats.optJSONObject(index)?.optJSONObject("audioTrack") ?: continue
                    if (track.optBoolean("audioIsDefault")) {
                        language = track.optString("id").substringBefore('.').takeIf { it.isNotBlank() }
                        break
                    }
                }
            }
        }
        if (language == null) {
            language = tracks.filter { it.generated }.singleOrNull()?.language
        }

        val wanted = TitleNormalizer.normalizeTitle(language)
        // Order of choice: the premium track if it is manual and matches the wanted language; then
        // a manual track in that language; then a generated one; then the premium manual track
        // only when no language is known. After that come English manual, English generated, any
        // manual track, and finally the first track. first() cannot fail because an empty list
        // returned earlier.
        val picked: Track2 = when {
            premiumTrack != null && !premiumTrack.generated &&
                wanted != null && TitleNormalizer.normalizeTitle(premiumTrack.language) == wanted -> premiumTrack
            else -> TitleNormalizer.findTrack(tracks, wanted, generated = false)
                ?: TitleNormalizer.findTrack(tracks, wanted, generated = true)
                ?: premiumTrack?.takeIf { !it.generated && wanted == null }
        } ?: TitleNormalizer.findTrack(tracks, "en", generated = false)
            ?: TitleNormalizer.findTrack(tracks, "en", generated = true)
            ?: tracks.firstOrNull { !it.generated }
            ?: tracks.first()

        // Fetches the chosen track in json3 form with the same user agent that the player request
        // uses.
        val captions = client.newCall(
            RequestBuilder().url("${picked.baseUrl}&fmt=json3").header("User-Agent", FAKE_USER_AGENT).build(),
        ).execute().use { reply ->
            if (!reply.isSuccessful) throw IOException("captions answered ${reply.code}")
            reply.body!!.string()
        }
        // A missing events array counts as empty, which leads to a null result.
        val events = JSONObject(captions).optJSONArray("events") ?: JSONArray()
        val cues = ArrayList<Pair<Long, String>>()
        for (index in 0 until events.length()) {
            val event = events.optJSONObject(index) ?: continue
            val segments = event.optJSONArray("segs") ?: continue
            // The segments' utf8 pieces are joined. Newlines and music-note matches become spaces,
            // runs of whitespace collapse, and cues that are empty or match bracketPattern are
            // skipped.
            val raw = (0 until segments.length())
                .joinToString("") { segments.optJSONObject(it)?.optString("utf8").orEmpty() }
            val text = raw.replace('\n', ' ')
                .replace(TitleNormalizer.musicNotePattern, " ")
                .replace(Regex("\\s+"), " ")
                .trim()
            if (text.isEmpty() || TitleNormalizer.bracketPattern.matches(text)) continue
            cues.add(event.optLong("tStartMs", 0L) to text)
        }
        if (cues.isEmpty()) return null
        // Each cue becomes one LRC line: tStartMs 83450 gives 83 seconds and 45 hundredths, so
        // "[01:23.45]text". Minutes are not capped, so 6000 seconds prints as 100 minutes.
        return CaptionTrack(
            lrc = cues.joinToString("\n") { (startMs, text) ->
                val totalSeconds = startMs / 1000L
                "[%02d:%02d.%02d]%s".format(
                    totalSeconds / 60L,
                    totalSeconds % 60L,
                    (startMs % 1000L) / 10L,
                    text,
                )
            },
            lines = cues.size,
            generated = picked.generated,
            language = picked.language,
        )
    }

    /**
     * Returns null when the player request fails or the status is not OK. Formats whose URL is
     * missing or not https are left out.
     */
    fun fetchVideoInfo(videoId: String): PlayerResponse? {
        val root = requestPlayer(videoId) ?: return null
        val status = root.optJSONObject("playabilityStatus")
        val details = root.optJSONObject("videoDetails")
        val streaming = root.optJSONObject("streamingData")
        val formatArray = streaming?.optJSONArray("adaptiveFormats")

        val formats = ArrayList<StreamFormat>()
        for (index in 0 until (formatArray?.length() ?: 0)) {
            val format = formatArray?.optJSONObject(index) ?: continue
            val mime = format.optString("mimeType")
            val url = format.optString("url")
            // optBoolean defaults to true here, so a format without the audioIsDefault flag counts
            // as the default track.
            if (!mime.startsWith("audio/") || !url.startsWith("https://") ||
                format.optBoolean("isDrc") || format.optJSONObject("audioTrack")?.optBoolean("audioIsDefault", true) == false
            ) continue
            // The bitrate in kbps uses averageBitrate when it is positive and falls back to
            // bitrate otherwise: 131072 gives 131.072.
            formats.add(
                StreamFormat(
                    itag = format.optInt("itag").toString(),
                    url = url,
                    mimeType = mime.substringBefore(';').trim(),
                    sizeBytes = format.optString("contentLength").toLongOrNull(),
                    abr = (format.optInt("averageBitrate").takeIf { it > 0 } ?: format.optInt("bitrate")) / 1000.0,
                    ext = if (mime.startsWith("audio/webm")) "webm" else "m4a",
                ),
            )
        }

        val videoFormats = ArrayList<VideoFormat>()
        for (index in 0 until (formatArray?.length() ?: 0)) {
            val format = formatArray?.optJSONObject(index) ?: continue
            val mime = format.optString("mimeType")
            val url = format.optString("url")
            // Only MP4 video with avc1 in the mime type is kept. The height comes from the format,
            // then from the resolutions table by itag, and the format is skipped if neither gives
            // one.
            if (!mime.startsWith("video/mp4") || "avc1" !in mime || !url.startsWith("https://")) continue
            val itag = format.optInt("itag").toString()
            val height = format.optInt("height").takeIf { it > 0 } ?: YoutubeParser.resolutions[itag] as Int? ?: continue
            videoFormats.add(
                VideoFormat(
                    itag = itag,
                    url = url,
                    height = height,
                    sizeBytes = format.optString("contentLength").toLongOrNull(),
                    bitrate = format.optInt("bitrate"),
                ),
            )
        }

        // lengthSeconds "215" becomes 215000 ms; a missing or non-numeric value gives 0.
        val response = PlayerResponse(
            status = status?.optString("status").orEmpty(),
            reason = status?.optString("reason")?.takeIf { it.isNotBlank() },
            videoId = details?.optString("videoId").orEmpty(),
            title = details?.optString("title").orEmpty(),
            channel = details?.optString("author").orEmpty(),
            durationMs = (details?.optString("lengthSeconds")?.toLongOrNull() ?: 0L) * 1000L,
            live = details?.optBoolean("isLive") ?: false,
            expiresInSeconds = streaming?.optString("expiresInSeconds")?.toLongOrNull(),
            formats = formats,
            videoFormats = videoFormats,
        )
        // Dropping the token makes the next requestPlayer run a search for a new one.
        if (response.status == "LOGIN_REQUIRED") {
            visitorData = null
        }
        if (response.status != "OK") {
            // Logs the status with ": reason" appended only when a reason exists, for example
            // "YouTube says ERROR".
            Logger2.v("YouTube says ${response.status}" + response.reason.orEmpty().let { if (it.isEmpty()) "" else ": $it" })
            return null
        }
        return response
    }

    /**
     * Returns null only when no token can be obtained. Errors from the search or from postApi
     * propagate.
     */
    fun requestPlayer(videoId: String): JSONObject? {
        // A search request is what hands out the visitor token the player endpoint needs.
        val visitor = visitorData ?: run {
            searchVideos(videoId)
            visitorData
        } ?: run {
            Logger2.v("YouTube gave no visitor token")
            return null
        }
        // The visitor token is sent both in the body's client context and in the X-Goog-Visitor-Id
        // header.
        val client = JSONObject()
            .put("clientName", "VISIONOS")
            .put("clientVersion", "1.02")
            .put("deviceMake", "Apple")
            .put("deviceModel", "RealityDevice17,1")
            .put("userAgent", FAKE_USER_AGENT)
            .put("osName", "visionOS")
            .put("osVersion", "26.5.23O471")
            .put("hl", "en")
            .put("gl", "US")
            .put("visitorData", visitor)
        val body = JSONObject()
            .put("context", JSONObject().put("client", client))
            .put("videoId", videoId)
            .put("contentCheckOk", true)
            .put("racyCheckOk", true)
        return postApi("player", body, "101", "1.02", FAKE_USER_AGENT, visitor)
    }

    companion object {
        /**
         * callTimeout limits each whole call, body read included, to 20 seconds.
         */
        val sharedClient = OkHttpClient.Builder().callTimeout(20L, TimeUnit.SECONDS).build()

        /** Where the YouTube API answers; a setting, pointed elsewhere (e.g. a local server) by tests. */
        @Volatile
        @JvmField
        var apiBaseUrl = "https://www.youtube.com/youtubei/v1/"
        val jsonMediaType = "application/json".toMediaType()
        private const val FAKE_USER_AGENT =
            "Mozilla/5.0 (Macintosh; Intel Mac OS X 15_7_3) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/26.0 Safari/605.1.15"
    }
}
