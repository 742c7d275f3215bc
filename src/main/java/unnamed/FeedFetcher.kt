package unnamed

import java.io.ByteArrayInputStream
import java.io.File
import java.security.MessageDigest
import java.util.Collections
import java.util.Properties
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.OkHttpClient as HttpClient
import okhttp3.Request.Builder as RequestBuilder

/**
 * Fetches and parses podcast feeds.
 *
 * Three cache layers, each checked in turn:
 *  - in-memory [LruMap];
 *  - disk XML cache;
 *  - network: only after both are missing or older than [FRESH_MS], and only
 *    one fetch per URL runs at a time (a second caller gets the first
 *    caller's result from the memory cache).
 */
class FeedFetcher(val cacheDir: File, client: HttpClient) {
    /**
     * Every age in this class is a difference of two readings of this millisecond clock.
     */
    private val clock: () -> Long = { System.currentTimeMillis() }
    val client = client.newBuilder().run {
        connectTimeout(15L, TimeUnit.SECONDS)
        readTimeout(30L, TimeUnit.SECONDS)
        interceptors().add(HttpInterceptor.DEFAULT)
        build()
    }
    val cache: MutableMap<String, CacheEntry> = Collections.synchronizedMap(LruMap(8, 0.75f, true, 0))
    private val mutexes = HashMap<String, Mutex>()

    suspend fun fetch(url: String): ParsedPodcast {
        val clean = url.trim()
        when {
            clean.startsWith("https://") -> {}
            clean.startsWith("http://") -> {
                return fetch("https://" + clean.removePrefix("http://"))
            }
            else -> {
                Logger3.log("Not a web address: $url")
            }
        }
        // One network fetch per URL at a time; other callers get this one's
        // podcast straight from the memory cache afterwards.
        val mutex = synchronized(mutexes) { mutexes.getOrPut(clean) { Mutex() } }
        return mutex.withLock { loadFeed(clean) }
    }

    private suspend fun loadFeed(url: String): ParsedPodcast {
        // A single timestamp is used for the whole load, so stored ages match the freshness check.
        val now = clock()
        cache.get(url)
            ?.takeIf { now - it.lastChecked < FRESH_MS }
            ?.let { return it.parsed }

        // The file name is the hex SHA-1 of the URL. Each byte formats as two digits, so the name
        // is always 40 characters.
        val key = MessageDigest.getInstance("SHA-1")
            .digest(url.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
        val xmlFile = File(cacheDir, "$key.xml")
        val metaFile = File(cacheDir, "$key.properties")

        // Missing or unreadable metadata gives null and counts as no disk copy.
        val meta = runCatching {
            metaFile.inputStream().use { input -> Properties().apply { load(input) } }
        }.getOrNull()
        // Metadata without the XML copy is ignored.
        val usable = meta?.takeIf { xmlFile.isFile }
        // A missing or unparsable checkedAt counts as 0, which makes the copy stale.
        val checkedAt = usable?.getProperty("checkedAt")?.toLongOrNull() ?: 0L
        if (usable != null && now - checkedAt < FRESH_MS) {
            // Checked recently: the disk copy is current enough to show.
            val podcast = cache.get(url)?.parsed
                ?: xmlFile.inputStream().use { PodcastFeedParser.parseFeed(it, null) }
            // The entry keeps the disk check time, so it expires together with that check.
            cache.set(url, CacheEntry(podcast, checkedAt))
            return podcast
        }

        // Stale or missing: ask the server, conditionally when validators are known.
        val request = RequestBuilder()
            .url(url)
            .header("Accept", "application/rss+xml, application/xml;q=0.9, " +
                "text/xml;q=0.8, */*;q=0.5")
        // Empty validators are not sent.
        usable?.getProperty("etag")?.takeIf { it.isNotEmpty() }
            ?.let { request.header("If-None-Match", it) }
        usable?.getProperty("lastModified")?.takeIf { it.isNotEmpty() }
            ?.let { request.header("If-Modified-Since", it) }
        return runInterruptible(Dispatchers.IO, FeedCacheLoader(this, request.build(), usable, url, xmlFile, now, metaFile, key))
    }

    /**
     * FRESH_MS is 15 × 60,000 = 900,000 ms, i.e. fifteen minutes.
     */
    private companion object {
        /** A copy older than this is refreshed before being shown. */
        const val FRESH_MS = 15 * 60_000L
    }
}
