// Stands for YouTube's servers (the youtubei/v1 API at www.youtube.com), which can't be had. A small
// working replacement on 127.0.0.1 that answers the calls KnownYouTubeApi makes from the videos it
// is given: "search" (videos whose title or channel hold every word of the query) and "next" with a
// mix playlist (the seed, then the same channel's videos, then the rest), "player" (one audio
// stream, m4a (itag 140) or, for a video given itag 251, webm/opus, served at /audio/<id>; over
// HTTPS, as YouTube's stream servers answer, when given a [tls] context). Point
// KnownYouTubeApi.apiBaseUrl at [apiBaseUrl] and YoutubeDL.siteUrl at [siteUrl].
package youtube

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.InetSocketAddress
import javax.net.ssl.SSLContext
import org.json.JSONArray
import org.json.JSONObject

class YouTubeApiServer(private val videos: List<Video>, tls: SSLContext? = null) : AutoCloseable {
    class Video(val id: String, val title: String, val channel: String, val seconds: Int, val views: Long, val audio: ByteArray = ByteArray(0), val itag: Int = 140)

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/youtubei/v1/") { exchange -> answer(exchange) }
        createContext("/audio/", ::audio)
        start()
    }

    private val audioServer: HttpServer = if (tls == null) server else HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        httpsConfigurator = HttpsConfigurator(tls)
        createContext("/audio/", ::audio)
        start()
    }

    val siteUrl: String get() = "http://127.0.0.1:${server.address.port}"

    /** Where the "player" answer's stream addresses point. */
    private val audioUrl: String get() = if (audioServer === server) siteUrl else "https://127.0.0.1:${audioServer.address.port}"

    val apiBaseUrl: String get() = "$siteUrl/youtubei/v1/"

    private fun answer(exchange: HttpExchange) {
        val endpoint = exchange.requestURI.path.substringAfterLast('/')
        val request = runCatching { JSONObject(exchange.requestBody.readBytes().decodeToString()) }.getOrNull()
        val reply = when {
            exchange.requestMethod != "POST" || request == null -> null
            endpoint == "search" -> search(request.optString("query"))
            endpoint == "next" -> next(request.optString("videoId"))
            endpoint == "player" -> player(request.optString("videoId"))
            else -> null
        }
        val bytes = (reply ?: JSONObject().put("error", JSONObject().put("code", 404))).toString().encodeToByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (reply == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun search(query: String): JSONObject {
        val words = query.lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }
        val found = videos.filter { v -> words.isNotEmpty() && words.all { it in "${v.title} ${v.channel}".lowercase() } }
        val items = JSONArray(found.map { v ->
            JSONObject().put("videoRenderer", JSONObject()
                .put("videoId", v.id)
                .put("title", runs(v.title))
                .put("ownerText", runs(v.channel))
                .put("lengthText", JSONObject().put("simpleText", length(v.seconds)))
                .put("viewCountText", JSONObject().put("simpleText", "%,d views".format(v.views))))
        })
        return JSONObject()
            .put("responseContext", JSONObject().put("visitorData", "visitor-${query.hashCode()}"))
            .put("contents", JSONObject().put("sectionListRenderer", JSONObject().put("contents",
                JSONArray().put(JSONObject().put("itemSectionRenderer", JSONObject().put("contents", items))))))
    }

    private fun next(videoId: String): JSONObject {
        val seed = videos.find { it.id == videoId }
        val mix = if (seed == null) emptyList() else listOf(seed) + videos.filter { it != seed }.sortedBy { if (it.channel == seed.channel) 0 else 1 }
        val items = JSONArray(mix.map { v ->
            JSONObject().put("playlistPanelVideoRenderer", JSONObject()
                .put("videoId", v.id)
                .put("title", JSONObject().put("simpleText", v.title))
                .put("shortBylineText", runs(v.channel))
                .put("lengthText", JSONObject().put("simpleText", length(v.seconds))))
        })
        return JSONObject().put("contents", JSONObject().put("twoColumnWatchNextResults", JSONObject()
            .put("playlist", JSONObject().put("playlist", JSONObject().put("contents", items)))))
    }

    private fun player(videoId: String): JSONObject {
        val v = videos.find { it.id == videoId }
            ?: return JSONObject().put("playabilityStatus", JSONObject().put("status", "ERROR").put("reason", "Video unavailable"))
        return JSONObject()
            .put("playabilityStatus", JSONObject().put("status", "OK"))
            .put("videoDetails", JSONObject().put("videoId", v.id).put("title", v.title).put("author", v.channel)
                .put("lengthSeconds", v.seconds.toString()).put("isLive", false))
            .put("streamingData", JSONObject().put("expiresInSeconds", "21540").put("adaptiveFormats", JSONArray().put(JSONObject()
                .put("itag", v.itag).put("mimeType", if (v.itag == 251) "audio/webm; codecs=\"opus\"" else "audio/mp4; codecs=\"mp4a.40.2\"")
                .put("url", "$audioUrl/audio/${v.id}")
                .put("contentLength", v.audio.size.toString()).put("bitrate", 130000))))
    }

    private fun runs(text: String) = JSONObject().put("runs", JSONArray().put(JSONObject().put("text", text)))

    private fun length(seconds: Int) = "%d:%02d".format(seconds / 60, seconds % 60)

    private fun audio(exchange: HttpExchange) {
        val whole = videos.find { it.id == exchange.requestURI.path.substringAfterLast('/') }?.audio
        // A "Range: bytes=a-b" request gets those bytes with 206, as YouTube's stream servers answer.
        val range = exchange.requestHeaders.getFirst("Range")?.let { Regex("bytes=(\\d+)-(\\d*)").find(it) }
        val audio = if (whole == null || range == null) whole else whole.copyOfRange(minOf(range.groupValues[1].toInt(), whole.size),
            minOf(whole.size, range.groupValues[2].toIntOrNull()?.plus(1) ?: whole.size))
        exchange.sendResponseHeaders(if (audio == null) 404 else if (range != null) 206 else 200, audio?.size?.toLong() ?: -1)
        exchange.responseBody.use { out -> audio?.let(out::write) }
    }

    override fun close() {
        server.stop(0)
        if (audioServer !== server) audioServer.stop(0)
    }
}
