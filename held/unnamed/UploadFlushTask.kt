package unnamed

import java.util.Base64
import kotlinx.coroutines.delay

/**
 * After the delay, if any, encodes the packets gathered since the last flush
 * and hands them to the session as one batch.
 */
class UploadFlushTask(
    private val delayMs: Long,
    private val session: RelaySession
) {
    suspend fun run() {
        if (delayMs > 0) delay(delayMs)
        // Copy and clear under the list's lock, so packets added during encoding wait for the next
        // flush.
        val batch = synchronized(session.pendingPackets) {
            val copy = session.pendingPackets.toList()
            session.pendingPackets.clear()
            copy
        }
        if (batch.isEmpty()) return
        val encoded = batch.map { Base64.getEncoder().encodeToString(it) }
        // A failed delivery is dropped; the batch is not put back.
        runCatching { session.processMessages(SerializedAudioBurst(encoded)) }
    }
}
