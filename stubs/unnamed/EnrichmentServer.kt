// Stands for the three lookup services the enrichment jobs call (lrclib.net's /api/get and
// /api/search, MusicBrainz's /ws/2/recording search and the iTunes Search API with its cover art),
// which can't be had here: one server on 127.0.0.1 answering from the songs a test gives it.
// The system property dyla.enrichment.url points the lookups at it.
package unnamed

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

class EnrichmentServer : AutoCloseable {
    class Song(
        val title: String, val artist: String, val album: String, val durationSec: Int, val year: Int,
        val syncedLyrics: String?, val plainLyrics: String?, val cover: ByteArray?,
    )

    val songs = ArrayList<Song>()
    /** Paths asked for, in order (with their query). */
    val requests = ArrayList<String>()
    /** When set, every lookup is refused with 429 and this Retry-After (seconds). */
    @Volatile var retryAfterSeconds: Int? = null
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { ex -> runCatching { handle(ex) }.onFailure { send(ex, 500, "{}".toByteArray(), "application/json") } }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun query(ex: HttpExchange): Map<String, String> = (ex.requestURI.rawQuery ?: "").split("&")
        .filter { "=" in it }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun send(ex: HttpExchange, code: Int, body: ByteArray, type: String) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    private fun json(ex: HttpExchange, code: Int, value: JsonElement) = send(ex, code, Json.encodeToString(JsonElement.serializer(), value).toByteArray(), "application/json")

    private fun same(a: String?, b: String) = a != null && a.trim().equals(b, ignoreCase = true)

    private fun words(text: String) = text.lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }

    private fun lrclib(song: Song, id: Int) = JsonObject(mapOf(
        "id" to JsonPrimitive(id), "trackName" to JsonPrimitive(song.title), "artistName" to JsonPrimitive(song.artist),
        "albumName" to JsonPrimitive(song.album), "duration" to JsonPrimitive(song.durationSec.toDouble()),
        "instrumental" to JsonPrimitive(song.plainLyrics == null && song.syncedLyrics == null),
        "plainLyrics" to (song.plainLyrics?.let(::JsonPrimitive) ?: JsonNull),
        "syncedLyrics" to (song.syncedLyrics?.let(::JsonPrimitive) ?: JsonNull),
    ))

    private fun handle(ex: HttpExchange) {
        val q = query(ex)
        val path = ex.requestURI.path
        synchronized(requests) { requests += path + (ex.requestURI.rawQuery?.let { "?$it" } ?: "") }
        retryAfterSeconds?.let { ex.responseHeaders.add("Retry-After", "$it"); return send(ex, 429, "{}".toByteArray(), "application/json") }
        when (path) {
            // lrclib get: exact title and artist, duration within 2 s.
            "/api/get" -> {
                val i = songs.indexOfFirst {
                    same(q["track_name"], it.title) && same(q["artist_name"], it.artist) &&
                        Math.abs((q["duration"]?.toIntOrNull() ?: -100) - it.durationSec) <= 2
                }
                if (i < 0) json(ex, 404, JsonObject(mapOf("code" to JsonPrimitive(404), "name" to JsonPrimitive("TrackNotFound"))))
                else json(ex, 200, lrclib(songs[i], i + 1))
            }
            // lrclib search: by track and artist, or every word of q in title or artist.
            "/api/search" -> {
                val hits = songs.withIndex().filter { (_, s) ->
                    val free = q["q"]
                    if (free != null) words(free).all { it in words(s.title + " " + s.artist) }
                    else same(q["track_name"], s.title) && (q["artist_name"] == null || same(q["artist_name"], s.artist))
                }
                json(ex, 200, JsonArray(hits.map { lrclib(it.value, it.index + 1) }))
            }
            // MusicBrainz: query recording:"T" [AND artist:"A"].
            "/ws/2/recording" -> {
                val text = q["query"] ?: ""
                val title = Regex("recording:\"([^\"]*)\"").find(text)?.groupValues?.get(1)
                val artist = Regex("artist:\"([^\"]*)\"").find(text)?.groupValues?.get(1)
                val hits = songs.withIndex().filter { (_, s) -> title != null && same(title, s.title) && (artist == null || same(artist, s.artist)) }
                    .take(q["limit"]?.toIntOrNull() ?: 25)
                json(ex, 200, JsonObject(mapOf("count" to JsonPrimitive(hits.size), "recordings" to JsonArray(hits.map { (i, s) ->
                    JsonObject(mapOf(
                        "id" to JsonPrimitive("rec-${i + 1}"), "score" to JsonPrimitive(100), "title" to JsonPrimitive(s.title),
                        "length" to JsonPrimitive(s.durationSec * 1000L),
                        "artist-credit" to JsonArray(listOf(JsonObject(mapOf("name" to JsonPrimitive(s.artist),
                            "artist" to JsonObject(mapOf("id" to JsonPrimitive("artist-${s.artist.lowercase()}"), "name" to JsonPrimitive(s.artist))))))),
                        "releases" to JsonArray(listOf(JsonObject(mapOf("id" to JsonPrimitive("rel-${i + 1}"), "title" to JsonPrimitive(s.album),
                            "date" to JsonPrimitive("${s.year}-01-01"))))),
                    ))
                }))))
            }
            // iTunes search: every word of term in title or artist.
            "/search" -> {
                val hits = songs.withIndex().filter { (_, s) -> words(q["term"] ?: "").let { w -> w.isNotEmpty() && w.all { it in words(s.title + " " + s.artist) } } }
                    .take(q["limit"]?.toIntOrNull() ?: 50)
                json(ex, 200, JsonObject(mapOf("resultCount" to JsonPrimitive(hits.size), "results" to JsonArray(hits.map { (i, s) ->
                    JsonObject(mapOf(
                        "trackName" to JsonPrimitive(s.title), "artistName" to JsonPrimitive(s.artist), "collectionName" to JsonPrimitive(s.album),
                        "releaseDate" to JsonPrimitive("${s.year}-01-01T08:00:00Z"), "trackTimeMillis" to JsonPrimitive(s.durationSec * 1000L),
                        "artworkUrl100" to (if (s.cover != null) JsonPrimitive("$baseUrl/art/${i + 1}/100x100bb.jpg") else JsonNull),
                    ))
                }))))
            }
            else -> {
                // Cover art: /art/<n>/<size>bb.jpg
                val n = Regex("^/art/(\\d+)/\\d+x\\d+bb\\.jpg$").find(path)?.groupValues?.get(1)?.toInt()
                val cover = n?.let { songs.getOrNull(it - 1)?.cover }
                if (cover != null) send(ex, 200, cover, "image/jpeg") else send(ex, 404, ByteArray(0), "text/plain")
            }
        }
    }
}
