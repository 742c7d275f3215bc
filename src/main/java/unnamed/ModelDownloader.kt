/*
 * Downloads a file over HTTP into a sibling .part file, resuming from bytes already staged when
 * the server answers with a partial response. The body is copied in 128 KiB chunks with
 * cancellation checks, a size ceiling and throttled progress reports. Once the stream ends, the
 * part file must match the expected size and SHA-256 digest before it is renamed onto the target,
 * and each failure goes to the fail helper with a message.
 */
package unnamed

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import okhttp3.OkHttpClient as HttpClient
import okhttp3.Request.Builder as RequestBuilder
import unnamed.UpdateFiles as Logger3
import unnamed.UpdateFiles as WorkUtils

class ModelDownloader(val client: HttpClient, val clock: (String, Throwable) -> Unit) {

    companion object {
        @JvmField
        val HEX_SHA256_PATTERN = "^[0-9a-f]{64}\$".toRegex()

        @JvmField
        val LOCAL_URL_PATTERN = "^http://(127\\.0\\.0\\.1|localhost|10\\.0\\.2\\.2)[:/]".toRegex()
    }

    suspend fun downloadFile(
        url: String,
        expectedSize: Long,
        expectedChecksum: String,
        file: File,
        onProgress: (Float) -> Unit,
    ) {
        val part = File(file.path + ".part")
        // A part larger than expected cannot be resumed, so it is dropped and the download starts
        // from zero.
        if (part.length() > expectedSize) part.delete()
        val stagedBytes = part.length()
        val builder = RequestBuilder().apply {
            url(url)
            // A range is asked for only when some but not all bytes are staged.
            if (stagedBytes > 0 && stagedBytes < expectedSize) header("Range", "bytes=$stagedBytes-")
        }
        client.newCall(builder.build()).execute().use { response ->
            val code = response.code
            if (!response.isSuccessful) throw IOException("The download answered $code")
            // Only a 206 answer continues the partial file; anything else starts it over.
            val writer = if (stagedBytes > 0 && code == 206) stagedBytes else 0L
            // Append mode is on only when resuming; otherwise the part file is overwritten from
            // the start.
            FileOutputStream(part, writer > 0).use { out ->
                response.body!!.byteStream().let { input ->
                    val buffer = ByteArray(128 * 1024)
                    var downloaded = writer
                    var lastTickAt = 0L
                    while (true) {
                        // Stops the loop with an exception when the calling coroutine is
                        // cancelled.
                        coroutineContext.ensureActive()
                        val read = input.read(buffer)
                        if (read < 0) break
                        out.write(buffer, 0, read)
                        downloaded += read
                        if (downloaded > expectedSize) throw IOException("The download is bigger than expected")
                        // Progress fires after more than 1/200 of the size plus one byte: a
                        // 1,000,000-byte file reports roughly every 5,001 bytes, about 200 times.
                        if (downloaded - lastTickAt > expectedSize / 200 + 1) {
                            onProgress(downloaded.toFloat() / expectedSize)
                            lastTickAt = downloaded
                        }
                    }
                }
            }
        }
        // The size check comes first, so a short file is kept for a later resume, while a bad
        // checksum deletes it.
        if (part.length() != expectedSize) Logger3.fail("The download stopped early: try again")
        else if (WorkUtils.computeSha256(part) != expectedChecksum) {
            part.delete()
            Logger3.fail("The download was damaged (its checksum is wrong): try again")
        } else if (part.renameTo(file)) onProgress(1f) else Logger3.fail("Couldn't keep the download")
    }
}
