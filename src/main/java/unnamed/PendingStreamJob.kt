package unnamed

import computer.iroh.RecvStream
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

class PendingStreamJob(
    private val stream: RecvStream,
    private val pendingDeferreds: ConcurrentHashMap<String, CompletableDeferred<Pair<RecvStream, Long>>>,
) {
    suspend fun run() {
        // A header read that fails or takes over 10 s gives null and rejects the stream.
        val header = runCatching { withTimeout(10_000L) { readFileHeader(stream) } }.getOrNull()
        // The header needs a size up to 1 GiB, fewer than 4 pending ids unless this id is already
        // awaited, and an uncompleted deferred, so a duplicate stream is stopped.
        val accepted = header != null &&
            header.size in 0..1_073_741_824L &&
            (pendingDeferreds.size < 4 ||
                pendingDeferreds.containsKey(header.id)) &&
            pendingDeferreds
                .computeIfAbsent(header.id) { CompletableDeferred() }
                .complete(stream to header.size)
        if (accepted) {
            // Keep the offered stream available for a while before cleaning it up below.
            delay(30_000L)
        } else {
            runCatching { stream.stop(0u) }
            return
        }
        val fileId = header?.id ?: return
        val deferred = pendingDeferreds[fileId] ?: return
        // Stop the stream only if its entry is still there and this job is the one that removes it
        if (!deferred.isCompleted || !pendingDeferreds.remove(fileId, deferred)) return
        runCatching { deferred.getCompleted().first.stop(0u) }
    }
}
