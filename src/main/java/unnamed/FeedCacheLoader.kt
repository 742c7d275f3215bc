/*
 * Fetches a podcast feed over HTTP and keeps a cache file and a properties file in step with the
 * response. A 304 refreshes only the check time and serves the cached parse. A success streams the
 * body to a temporary file, parses it, moves it over the cache file and records the validators. An
 * IOException falls back to the cached copy when metadata exists.
 */
package unnamed

import java.io.File
import java.io.IOException
import java.util.Properties
import okhttp3.Request as DownloadRequest
import okhttp3.Response as HttpResponse2
import java.io.BufferedInputStream as DecodingInputStream

class FeedCacheLoader(
    @JvmField val holder: FeedFetcher,
    @JvmField val request: DownloadRequest,
    @JvmField val metadata: Properties?,
    @JvmField val url: String,
    @JvmField val cacheFile: File,
    @JvmField val checkedAt: Long,
    @JvmField val metadataFile: File,
    @JvmField val fileBaseName: String
) : () -> ParsedPodcast {

    override fun invoke(): ParsedPodcast =
        try {
            // The response is closed by use whether parsing succeeds or throws.
            holder.client.newCall(request).execute().use { fromResponse(it) }
        } catch (e: IOException) {
            fallback(e)
        }

    private fun fallback(e: IOException): ParsedPodcast {
        // Without metadata the error propagates; otherwise the in-memory entry is used, or else
        // the cache file is parsed.
        if (metadata == null) throw e
        return holder.cache[url]?.parsed
            ?: cacheFile.inputStream().use { PodcastFeedParser.parseFeed(it, null) }
    }

    @Throws(IOException::class)
    private fun fromResponse(response: HttpResponse2): ParsedPodcast {
        val body = response.body!!
        val code = response.code
        // Not modified: only the check time is refreshed and the cached copy is served
        if (code == 304 && metadata != null) {
            metadata.setProperty("checkedAt", checkedAt.toString())
            metadataFile.outputStream().use { metadata.store(it, null) }

            val parsed = holder.cache[url]?.parsed
                ?: cacheFile.inputStream().use { PodcastFeedParser.parseFeed(it, null) }
            holder.cache[url] = CacheEntry(parsed, lastChecked = checkedAt)
            return parsed
        }
        if (!response.isSuccessful) {
            throw IOException("The feed answered $code")
        }

        holder.cacheDir.mkdirs()

        // The body goes to a .part file first, so the cache file is replaced only after the full
        // copy parses.
        val tempFile = File(holder.cacheDir, "$fileBaseName.xml.part")
        body.byteStream().use { `in` ->
            DecodingInputStream(`in`).use { decoded ->
                tempFile.outputStream().use { out ->
                    decoded.copyTo(out)
                }
            }
        }

        // The charset comes from Content-Type; when it is absent, the parser receives null.
        val charsetName = body.contentType()?.charset()
        val parsed = tempFile.inputStream().use { PodcastFeedParser.parseFeed(it, charsetName?.name()) }

        // If the rename fails because the target exists, the old cache file is deleted and the
        // rename is tried again.
        if (!tempFile.renameTo(cacheFile)) {
            cacheFile.delete()
            tempFile.renameTo(cacheFile)
        }

        val newMetadata = Properties()
        // Missing ETag or Last-Modified headers are stored as empty strings.
        newMetadata.setProperty("etag", response.header("ETag").orEmpty())
        newMetadata.setProperty("lastModified", response.header("Last-Modified").orEmpty())
        newMetadata.setProperty("checkedAt", checkedAt.toString())
        metadataFile.outputStream().use { newMetadata.store(it, null) }

        holder.cache[url] = CacheEntry(parsed, lastChecked = checkedAt)
        return parsed
    }
}
