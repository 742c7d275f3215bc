/*
 * Receives a file of known length over a stream. It waits up to 30 seconds for a stream and its
 * announced size, then checks that size and copies the data in chunks of at most 256 KiB,
 * reporting the running byte count. Returns true only when every byte is written; on a failed copy
 * it stops the stream and deletes the partial file.
 */
package unnamed

import computer.iroh.RecvStream
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import unnamed.CoLink as Connection2

class FileDownloadJob(
    private val owner: Connection2,
    private val key: String,
    private val expectedLength: Long,
    private val target: File,
    private val onProgress: (Long) -> Unit,
) {
    suspend fun execute(): Boolean {
        val pair = withTimeoutOrNull(
            30000L,
            PlaybackCoroutine(owner, key, null, 12) as suspend CoroutineScope.() -> Pair<RecvStream, Long>?
        )
        // The key is dropped whether the wait succeeded or timed out.
        owner.pendingDeferreds.remove(key)
        if (pair == null) return false
        val stream = pair.first
        // The announced size must match before anything is written to disk.
        if (pair.second != expectedLength) {
            runCatching { stream.stop(0u) }
            return false
        }
        return runCatching {
            target.parentFile?.mkdirs()
            target.outputStream().buffered(262144).use { out ->
                var written = 0L
                while (written < expectedLength) {
                    // Each read is capped by the remaining bytes, so 600000 bytes arrive as
                    // 262144, 262144, then 75712.
                    val chunk = stream.readExact(
                        minOf(262144L, expectedLength - written).toInt().toUInt()
                    )
                    out.write(chunk)
                    written += chunk.size
                    onProgress(written)
                }
            }
            true
        }.getOrElse {
            runCatching { stream.stop(0u) }
            target.delete()
            false
        }
    }
}
