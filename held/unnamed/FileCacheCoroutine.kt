package unnamed

import java.io.File
import java.io.IOException
import java.util.Locale

/**
 * 2^30 bytes, 1 GiB.
 */
private const val MAX_CACHE_BYTES = 1073741824L

/**
 * Checks [downloaded] against [expectedHash] and, when it matches, moves it into the cache
 * directory as "hash.suffix", evicting cached files in [SortOrderComparator] order while the
 * cache would exceed 1 GiB.
 *
 * On a hash mismatch, an unreadable file, a rejected key or a failed rename the temp file is
 * deleted and null is returned.
 */
suspend fun cacheAudioFile(
    expectedHash: String,
    c: AudioFetcher,
    downloadable: SendingInfo,
    downloaded: File,
): File? {
    // A hash failure gives null, which never equals expectedHash, so it is handled as a mismatch.
    val actualHash = runCatching { downloaded.computeFileHash() }.getOrNull()

    if (actualHash != expectedHash) {
        downloaded.delete()
        return null
    }

    val directory = c.cache.directory as File
    // Checked before eviction so a rejected key never deletes cached files.
    if (!FileCache.isCacheableKey(expectedHash)) {
        downloaded.delete()
        return null
    }

    // Up to five lowercase letters or digits of the name, "audio" when none remain.
    val suffix = downloadable.name.lowercase(Locale.ROOT)
        .filter { it.isLetterOrDigit() }
        .take(5)
        .ifEmpty { "audio" }

    val incomingBytes = downloaded.length()
    // Null when the directory cannot be listed; eviction is then skipped.
    val existing = directory.listFiles()
    if (existing != null) {
        // ".part" files count toward neither the total nor eviction.
        val cached = existing
            .filter { it.isFile && !it.name.endsWith(".part") }
            .sortedWith(SortOrderComparator(17.toByte()))
        var totalBytes = cached.sumOf { it.length() }
        // Deletes from the front only until the incoming file fits, e.g. 1000 MiB cached plus 50
        // MiB incoming deletes until at most 974 MiB remain.
        for (file in cached) {
            if (totalBytes + incomingBytes > MAX_CACHE_BYTES) {
                totalBytes -= file.length()
                file.delete()
                continue
            }
            break
        }
    }

    val target = File(directory, "$expectedHash.$suffix")
    if (!downloaded.renameTo(target)) {
        downloaded.delete()
        return null
    }
    return target
}

/**
 * Sends [method] [path] to the co API, optionally with a [body], and hands the status code
 * and response text to [handle]. A null result from [handle] is reported as an [IOException].
 */
suspend fun <T : Any> callCoMailbox(
    client: CoApiClient,
    path: String,
    method: String,
    body: String?,
    handle: (Int, String) -> T?,
): T {
    val builder = HttpRequestBuilder()
    builder.url("https://api.example/public/api/co".trimEnd('/') + "/" + path)
    val requestBody = if (body != null) HttpBodies.create(body, client.mediaType) else null
    builder.method(method, requestBody)
    builder.header("Accept", "application/json")
    val request = HttpRequest(builder)
    // use closes the response even when handle returns null and the exception is thrown.
    return HttpCall(client.httpClient, request).execute().use { response ->
        val code = response.code
        handle(code, response.body.string())
            ?: throw IOException("Co. mailbox $method $path answered $code")
    }
}
