// Stands for youtubedl-android's YoutubeDL (io.github.junkfood02.youtubedl-android:library). The
// library is served but runs a bundled Android Python build, which can't run on the JVM. This
// stand-in does what the app asks of yt-dlp against the YouTube API at [siteUrl] (a setting, e.g. a
// local server): "-J" prints a video's info and audio formats, or a "ytsearchN:" search's entries;
// "-o <file>" downloads the first audio stream of the video (or first search result) to the file
// as served (no conversion). Failures read like yt-dlp's "ERROR: ..." lines.
package com.yausername.youtubedl_android

import android.content.Context
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

class YoutubeDL private constructor() {
    enum class UpdateChannel { _STABLE, _NIGHTLY, _MASTER }

    fun init(context: Context) {}

    fun updateYoutubeDL(context: Context, channel: UpdateChannel): Any? = null

    fun execute(request: YoutubeDLRequest, processId: String? = null, callback: ((Float, Long, String) -> Unit)? = null): YoutubeDLResponse {
        val options = request.options
        val search = Regex("^ytsearch(\\d*):(.+)$").find(request.url)
        if ("-J" in options && search != null) {
            val entries = search(search.groupValues[2]).take(search.groupValues[1].toIntOrNull() ?: 1)
            return YoutubeDLResponse(JSONObject().put("entries", JSONArray(entries)).toString())
        }
        val id = if (search != null) {
            search(search.groupValues[2]).firstOrNull()?.optString("id") ?: fail("[youtube:search] ${search.groupValues[2]}: no video results")
        } else {
            Regex("[?&]v=([A-Za-z0-9_-]{11})").find(request.url)?.groupValues?.get(1) ?: fail("Unsupported URL: ${request.url}")
        }
        val player = post("player", JSONObject().put("videoId", id))
        if (player.optJSONObject("playabilityStatus")?.optString("status") != "OK") fail("[youtube] $id: Video unavailable")
        val details = player.getJSONObject("videoDetails")
        val formats = player.optJSONObject("streamingData")?.optJSONArray("adaptiveFormats") ?: JSONArray()
        val audio = (0 until formats.length()).map { formats.getJSONObject(it) }.filter { it.optString("mimeType").startsWith("audio/") }
        if ("-J" in options) {
            return YoutubeDLResponse(JSONObject().put("id", id).put("title", details.optString("title"))
                .put("channel", details.optString("author")).put("duration", details.optString("lengthSeconds").toDouble())
                .put("webpage_url", "https://www.youtube.com/watch?v=$id")
                .put("formats", JSONArray(audio.map {
                    JSONObject().put("format_id", it.optInt("itag").toString()).put("url", it.optString("url"))
                        .put("ext", "m4a").put("acodec", "mp4a.40.2").put("vcodec", "none").put("protocol", "https")
                        .put("filesize", it.optString("contentLength").toLongOrNull())
                })).toString())
        }
        val output = File(options.getOrNull(options.indexOf("-o") + 1) ?: fail("no output template"))
        val url = audio.firstOrNull()?.optString("url") ?: fail("[youtube] $id: Requested format is not available")
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            if (connection.responseCode != 200) fail("unable to download video data: HTTP Error ${connection.responseCode}")
            val total = connection.contentLengthLong
            var done = 0L
            connection.inputStream.use { input ->
                output.outputStream().use { out ->
                    val buffer = ByteArray(16 * 1024)
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        out.write(buffer, 0, n)
                        done += n
                        if (total > 0) callback?.invoke(100f * done / total, 0L, "[download] $done of $total")
                    }
                }
            }
        } finally {
            connection.disconnect()
        }
        return YoutubeDLResponse("[ExtractAudio] Destination: ${output.path}")
    }

    private fun search(query: String): List<JSONObject> {
        val found = ArrayList<JSONObject>()
        fun walk(node: Any?) {
            when (node) {
                is JSONObject -> {
                    node.optJSONObject("videoRenderer")?.let { v ->
                        val parts = v.optJSONObject("lengthText")?.optString("simpleText").orEmpty().split(':').mapNotNull { it.toIntOrNull() }
                        found += JSONObject().put("id", v.optString("videoId"))
                            .put("title", v.optJSONObject("title")?.optJSONArray("runs")?.optJSONObject(0)?.optString("text"))
                            .put("channel", v.optJSONObject("ownerText")?.optJSONArray("runs")?.optJSONObject(0)?.optString("text"))
                            .put("duration", parts.fold(0) { total, part -> total * 60 + part })
                    }
                    node.keys().forEach { walk(node.opt(it)) }
                }
                is JSONArray -> for (i in 0 until node.length()) walk(node.opt(i))
            }
        }
        walk(post("search", JSONObject().put("query", query)))
        return found
    }

    private fun post(endpoint: String, body: JSONObject): JSONObject {
        val connection = URL("$siteUrl/youtubei/v1/$endpoint").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            if (connection.responseCode != 200) fail("Unable to download API page: HTTP Error ${connection.responseCode}")
            return JSONObject(connection.inputStream.bufferedReader().readText())
        } catch (e: java.io.IOException) {
            fail("Unable to download API page: ${e.message} (connection failed)")
        } finally {
            connection.disconnect()
        }
    }

    private fun fail(message: String): Nothing = throw YoutubeDLException("ERROR: $message")

    companion object {
        private val instance = YoutubeDL()

        /** Where YouTube answers. */
        @Volatile
        @JvmField
        var siteUrl = "https://www.youtube.com"

        @JvmStatic
        fun getInstance(): YoutubeDL = instance
    }
}

class YoutubeDLException(message: String) : Exception(message)

class YoutubeDLResponse(val out: String)

class YoutubeDLRequest(val url: String) {
    val options = ArrayList<String>()

    fun addOption(name: String): YoutubeDLRequest = apply { options += name }

    fun addOption(name: String, value: String): YoutubeDLRequest = apply { options += listOf(name, value) }
}
