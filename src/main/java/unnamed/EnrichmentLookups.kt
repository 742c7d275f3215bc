package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Response

/** Where the lookups go; the system property dyla.enrichment.url points all three services at one other server. */
object EnrichmentHosts {
    fun url(real: String): okhttp3.HttpUrl.Builder {
        val base = System.getProperty("dyla.enrichment.url") ?: return real.toHttpUrl().newBuilder()
        return (base.trimEnd('/') + real.toHttpUrl().encodedPath).toHttpUrl().newBuilder()
    }

    val json = Json { ignoreUnknownKeys = true; explicitNulls = false }

    /** The body of a lookup answer: null for 404, RateLimitException for 429, IOException for other errors. */
    fun body(response: Response): String? = when {
        response.code == 404 -> null
        response.code == 429 -> throw RateLimitException((response.header("Retry-After")?.toLongOrNull() ?: 60L) * 1000L)
        !response.isSuccessful -> throw java.io.IOException("HTTP ${response.code} from ${response.request.url.encodedPath}")
        else -> response.body!!.string()
    }
}

@Serializable
data class LrclibTrack(
    val id: Long? = null,
    val trackName: String? = null,
    val artistName: String? = null,
    val albumName: String? = null,
    val duration: Double? = null,
    val instrumental: Boolean = false,
    val plainLyrics: String? = null,
    val syncedLyrics: String? = null,
)

@Serializable
data class MbRelease(val id: String? = null, val title: String? = null, val date: String? = null)

@Serializable
data class MbArtist(val id: String? = null, val name: String? = null)

@Serializable
data class ItunesSong(
    val trackName: String? = null,
    val artistName: String? = null,
    val collectionName: String? = null,
    val releaseDate: String? = null,
    val trackTimeMillis: Long? = null,
    val artworkUrl100: String? = null,
)

@Serializable
data class ItunesResults(val resultCount: Int = 0, val results: List<ItunesSong> = emptyList())

/** lrclib's exact lookup (/api/get) by track, artist, album and duration. */
class ItemCache(private val fetcher: ItemLoader) {
    suspend fun get(track: LibraryTrack): LrclibTrack? {
        // A blank artist returns null without building a request.
        if (track.artist.isBlank()) return null
        val url = EnrichmentHosts.url("https://lrclib.net/api/get")
            .addQueryParameter("track_name", track.title)
            .addQueryParameter("artist_name", track.artist)
            // A blank album is sent as the track name.
            .addQueryParameter("album_name", track.album.ifBlank { track.title })
            .addQueryParameter("duration", (track.durationMs / 1000).toString())
            .build()
        return fetcher.loadItem(url.toString(), ThrottleLevel.MEDIUM) { r ->
            EnrichmentHosts.body(r)?.let { EnrichmentHosts.json.decodeFromString(LrclibTrack.serializer(), it) }
        } as LrclibTrack?
    }
}

/** lrclib's search (/api/search): by track and artist, or by free text when the artist is blank. */
class ItemStore(private val fetcher: ItemLoader) {
    suspend fun search(artist: String, title: String): List<LrclibTrack> {
        val url = EnrichmentHosts.url("https://lrclib.net/api/search").apply {
            if (artist.isBlank()) addQueryParameter("q", title)
            else addQueryParameter("track_name", title).addQueryParameter("artist_name", artist)
        }.build()
        @Suppress("UNCHECKED_CAST")
        return fetcher.loadItem(url.toString(), ThrottleLevel.MEDIUM) { r ->
            EnrichmentHosts.body(r)?.let { EnrichmentHosts.json.decodeFromString<List<LrclibTrack>>(it) } ?: emptyList<LrclibTrack>()
        } as List<LrclibTrack>
    }
}

/** MusicBrainz recording search, at most one request a second. */
class ArtistLookup(private val fetcher: ItemLoader) {
    suspend fun searchRecording(title: String, artist: String): List<MbRecording> {
        // Quotes are stripped so they cannot end the quoted phrase early; Say "Hi" becomes recording:"Say Hi".
        val t = title.replace("\"", "")
        val a = artist.replace("\"", "")
        // A blank artist drops the artist clause entirely.
        val query = if (a.isBlank()) "recording:\"$t\"" else "recording:\"$t\" AND artist:\"$a\""
        val url = EnrichmentHosts.url("https://musicbrainz.org/ws/2/recording")
            .addQueryParameter("query", query).addQueryParameter("fmt", "json").addQueryParameter("limit", "5").build()
        @Suppress("UNCHECKED_CAST")
        return fetcher.loadItem(url.toString(), ThrottleLevel.LONGEST) { r ->
            EnrichmentHosts.body(r)?.let { EnrichmentHosts.json.decodeFromString(MbSearchResponse.serializer(), it).recordings } ?: emptyList<MbRecording>()
        } as List<MbRecording>
    }
}

/** iTunes song search and its cover art. */
class ArtworkLookup(private val fetcher: ItemLoader) {
    suspend fun searchSongs(artist: String, title: String): List<ItunesSong> {
        // Parts are trimmed and empty ones dropped; two blank parts make no request.
        val term = listOf(artist, title).map(String::trim).filter(String::isNotEmpty).joinToString(" ")
        if (term.isBlank()) return emptyList()
        val url = EnrichmentHosts.url("https://itunes.apple.com/search").addQueryParameter("term", term)
            .addQueryParameter("media", "music").addQueryParameter("entity", "song").addQueryParameter("limit", "5").build()
        @Suppress("UNCHECKED_CAST")
        return fetcher.loadItem(url.toString(), ThrottleLevel.EXTRA_LONG) { r ->
            EnrichmentHosts.body(r)?.let { EnrichmentHosts.json.decodeFromString(ItunesResults.serializer(), it).results } ?: emptyList<ItunesSong>()
        } as List<ItunesSong>
    }

    /** The cover at [artworkUrl] in 600x600, or null when the server has none. */
    suspend fun cover(artworkUrl: String): ByteArray? {
        val url = artworkUrl.replace("100x100", "600x600")
        return fetcher.loadItem(url, ThrottleLevel.SHORT) { r ->
            when {
                r.code == 404 -> null
                !r.isSuccessful -> throw java.io.IOException("HTTP ${r.code} for cover")
                else -> r.body!!.bytes()
            }
        } as ByteArray?
    }
}

/** Counts network failures in a row; at [LIMIT] the batch stops instead of pushing every job back. */
class ConnectivityProbe {
    private var failures = 0

    fun succeeded() { failures = 0 }

    fun failed(cause: java.io.IOException) {
        if (cause is RateLimitException) return
        if (++failures >= LIMIT) { failures = 0; throw EnrichAbortException("network failing: ${cause.message}") }
    }

    companion object { const val LIMIT = 3 }
}
