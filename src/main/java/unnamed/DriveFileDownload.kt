package unnamed

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request.Builder as RequestBuilder

// Downloads a Drive file's media into [destination], reporting the written fraction to [onProgress]
// when the response declares its length.
class DriveFileDownload(
    private val owner: DriveClient,
    private val fileId: String,
    private val destination: File,
    private val onProgress: (Float) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val builder = RequestBuilder()
        builder.url(owner.baseUrl + "/drive/v3/files/" + fileId + "?alt=media")
        builder.header("Authorization", "Bearer " + owner.tokens())
        withContext(Dispatchers.IO) {
        val response = owner.auth.newCall(builder.build()).execute()
        val body = response.body!!
        response.use {
            // This runs inside use, so the response is closed even when the error check throws.
            owner.reportResponseError(response)
            // A zero or negative length leaves total null, so no progress is reported and no
            // division by zero happens.
            val total = body.contentLength().takeIf { it > 0 }
            // Ensure the destination directory exists before writing.
            destination.parentFile?.mkdirs()
            // Stream the body to the file in 64 KiB chunks, reporting progress per chunk.
            var written = 0L
            destination.outputStream().use { out ->
                val input = body.byteStream()
                val buffer = ByteArray(65536)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    out.write(buffer, 0, read); written += read
                    // With a 200000-byte body, the first full chunk reports 65536 / 200000 ≈ 0.33,
                    // and the last reports 1.0.
                    if (total != null) onProgress(written.toFloat() / total)
                }
            }
        }
        }
    }
}
