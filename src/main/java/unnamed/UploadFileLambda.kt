package unnamed

import java.io.File
import java.io.IOException
import kotlinx.coroutines.withTimeout
import unnamed.CoLink as Connection2

/**
 * Streams [file] over a fresh unidirectional stream: first a [FileHeader] with the file's size and
 * [fileName], then the raw bytes, reporting the total bytes sent after each chunk. On any failure the
 * stream is reset and the error is rethrown.
 */
suspend fun UploadFileLambda(file: File, connectionHolder: Connection2, fileName: String, onProgress: (bytesSent: Long) -> Unit) {
    val fileSize = file.length()
    val stream = connectionHolder.connection.openUni()
    try {
        val header = FrameCodec.json.encodeToString(FileHeader.serializer(), FileHeader(fileName, fileSize))
            .toByteArray(Charsets.UTF_8)
        // Each write has a 60 s deadline; past it withTimeout throws, finish() is skipped and the
        // stream is reset below.
        withTimeout(60_000L) { stream.write(header) }
        // Chunks are 262,144 bytes, so a 1 MiB file is sent in 4 writes.
        val buf = ByteArray(256 * 1024)
        var sent = 0L
        file.inputStream().use { input ->
            while (sent < fileSize) {
                val n = input.read(buf)
                // The size is read once at the start; if the file shrinks, read returns -1 and the
                // upload fails.
                if (n <= 0) throw IOException("${file.name} ended early")
                // A full buffer is sent as is; a short read is copied so only n bytes go out.
                val drainFrame: ByteArray = if (n == buf.size) buf else buf.copyOf(n)
                withTimeout(60_000L) { stream.write(drainFrame) }
                sent += n
                onProgress(sent)
            }
        }
        // Signal a clean end of stream.
        stream.finish()
    } catch (e: Throwable) {
        // Abort the stream; a failing reset must not hide the original error.
        runCatching { stream.reset(0uL) }
        throw e
    }
}
