/*
 * Builds an lrclib get request from track metadata and loads it through the fetcher, and runs
 * fetches on per-key single-thread dispatchers under a timeout.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.Executors

suspend fun LrclibSource.fetchLrclibTrack(
    artist: String,
    trackName: String,
    albumName: String,
    durationSeconds: Int,
): Any? {
    // A blank artist means no request is made and null is returned.
    if (artist.isBlank()) return null
    val builder = RequestBuilder()
    builder.url(null, "https://lrclib.net/api/get")
    val query = builder.build().newBuilder()
    query.addQuery("track_name", trackName)
    query.addQuery("artist_name", artist)
    query.addQuery("album_name", albumName.ifBlank { trackName })
    query.addQuery("duration", durationSeconds.toString())
    val request = query.build()
    return fetcher.loadItem(request.toString(), ItemKind.LRCLIB, LrclibResultMapper(this, 0))
}

suspend fun <T> TimeoutFetcher.fetchLrclibWithTimeout(
    scope: CoroutineScope,
    key: String,
    timeoutMs: Long,
    block: suspend () -> Result<T>,
): Result<T>? {
    // Dispatchers are cached in inFlight by key, so blocks sharing a key run one at a time on the
    // same thread.
    val dispatcher = inFlight.getOrPut(key) {
        // Create a dedicated single-thread coroutine dispatcher for this key
        Executors.newSingleThreadExecutor(NamedThreadFactory(key, 1))
            .asCoroutineDispatcher()
    }

    val deferred = scope.async(dispatcher) { block() }

    val result = withTimeoutOrNull(timeoutMs) { deferred.await() }
    // On timeout the deferred is cancelled so its block is asked to stop, and null is returned
    // rather than a failed Result.
    if (result == null) {
        deferred.cancel()
        return null
    }
    return result
}
