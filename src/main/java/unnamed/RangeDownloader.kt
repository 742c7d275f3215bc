/*
 * Downloads the first byteCount bytes of source.url into target with a ranged request, reporting
 * success as a Boolean.
 */
package unnamed

import java.io.File
import okhttp3.Request.Builder as j15

internal class RangeDownloader(
    private val source: FormatInfo,
    private val byteCount: Long,
    private val target: File
) {
    suspend fun download(): Boolean {
        // Any exception, including a missing body, yields false.
        return runCatching {
            val builder = j15()
            builder.url(source.url)
            // The range is inclusive: a byteCount of 1000 gives bytes=0-999.
            builder.header("Range", "bytes=0-${byteCount - 1}")
            val request = builder.build()

            MatchCache.httpClient.newCall(
                request
            ).execute().use { response ->
                if (response.code != 206 && response.code != 200) return@use false

                target.outputStream().use { output ->
                    response.body!!.byteStream().use { input ->
                        val buffer = ByteArray(64 * 1024)
                        var written = 0L
                        while (written < byteCount) {
                            // Each read is capped at the remaining count, so target never grows
                            // past byteCount; a stream that ends early still returns true.
                            val read = input.read(buffer, 0, minOf(buffer.size.toLong(), byteCount - written).toInt())
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            written += read
                        }
                    }
                }
                true
            }
        }.getOrDefault(false)
    }
}
