package unnamed

import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient as HttpClient

class SharedResourceCache(
    val diskCache: AudioFileCache,
    val httpClient: HttpClient,
    val scope: CoroutineScope,
    val isUnmetered: () -> Any?,
) {
    /**
     * Keyed by cacheKey when one is given, else by source; all access is guarded by this
     * instance's monitor.
     */
    val entries = HashMap<String, AudioSink>()

    fun acquire(source: String, segmentCount: Int?, expectedLength: Long?): AudioSink =
        acquireWithKey(source = source, expectedLength = expectedLength, segmentCount = segmentCount, enabled = true, cacheKey = null, callback = null)

    /**
     * Returns the shared entry for [cacheKey], or for [source] when no key is given.
     * The first call creates the entry; every call adds one to its reference count.
     */
    fun acquireWithKey(
        source: String,
        segmentCount: Int?,
        expectedLength: Long?,
        cacheKey: String?,
        callback: ((Any?) -> Any?)?,
        enabled: Boolean
    ): AudioSink {
        synchronized(this) {
            val key = cacheKey ?: source
            val existing = entries[key]
            if (existing != null) {
                existing.refCount++
                return existing
            }
            // The store entry is named after the SHA-1 digest of the key.
            val digest = MessageDigest.getInstance("SHA-1")
                .digest((cacheKey ?: source).toByteArray(Charsets.UTF_8))
            val editor = diskCache.openEditor(source, digest.joinToString("") { "%02x".format(it) })

            // Chunk size: known length / segmentCount, else 16000; never below 4000.
            val knownLength = editor.contentLength
            // A non-positive length from the editor counts as unknown, so expectedLength is used
            // instead.
            val positiveLength: Long? = if (knownLength <= 0L) null else knownLength
            val length: Long? = positiveLength ?: expectedLength?.takeIf { it > 0L }
            // Example: length 1,000,000 with segmentCount 10 gives 100,000; length 20,000 with 10
            // gives 2,000, raised to 4000 below.
            val chunkSize = if (length != null && segmentCount != null && segmentCount > 0) length / segmentCount else 16000L
            val entry = AudioSink(this, editor, chunkSize.coerceAtLeast(4000L), key, callback, enabled)
            entry.refCount = 1
            entries[key] = entry
            return entry
        }
    }

    @Synchronized
    fun release(entry: AudioSink) {
        // Teardown runs only when the count falls to zero or below; earlier releases just
        // decrement.
        if (--entry.refCount > 0) return
        val fetcher = entry.fetcher
        val job = fetcher.job
        job?.cancel()
        fetcher.job = null
        // The map entry is removed before the editor closes, so a later acquire creates a new
        // entry.
        entries.remove(entry.key)
        diskCache.closeEditor(entry.editor)
    }
}
