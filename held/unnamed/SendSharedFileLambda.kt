/*
 * Builds a coroutine block that confirms the id is shared, finds its store entry and readable
 * file, and then either sends a rejection or offers the file and streams it with a progress
 * listener. The connection's progress display starts at zero and is cleared once neither transfer
 * set has entries left.
 */
package unnamed

import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * Sends the shared file with the given id, or tells the peer why it cannot be sent.
 * The id is always removed from the manager's sending set afterwards.
 */
fun sendSharedFile(
    manager: ShareManager,
    id: String,
    withToken: Boolean
): suspend CoroutineScope.() -> Unit = send@{
    // These are captured before the try so that the finally block works on the same collections.
    val receiving = manager.receiving
    val sending = manager.sending
    val connection = manager.connection
    try {
        // An id counts as shared if any of the three sources holds it; only then is the file store
        // searched.
        val shared = manager.sharedIds.contains(id) || manager.grantedIds.contains(id) ||
            manager.dynamicSharedIds().contains(id)
        val entry = if (shared) (manager.fileStore as DefaultFileStore).find(id) else null
        val path = entry?.path
        var file: File? = null
        if (path != null) {
            val candidate = File(path)
            if (candidate.isFile && candidate.canRead()) {
                file = candidate
            }
        }
        // A shared id whose entry is missing, or whose path is not a readable regular file, is
        // rejected as "gone"; an unshared id is rejected as "not shared".
        if (entry == null || file == null) {
            connection.send(FileRejection(id, if (shared) "gone" else "not shared"))
            return@send
        }
        val token = if (withToken) connection.createToken() else null
        val accepted = connection.send(FileOffer(file.length(), id, file.extension, token))
        // A refused offer ends the block, and the finally block still removes the id.
        if (!accepted) {
            return@send
        }
        // The total is at least 1, so an empty file gives the listener a total of 1 rather than 0.
        val total = file.length().coerceAtLeast(1L)
        val lastPercent = Ref.IntRef()
        lastPercent.element = -1
        connection.setProgress(TransferProgress(entry.name, 0.0f, false))
        val sent = manager.connection.sendFile(id, file, token, SendProgressListener(total, lastPercent, manager, entry))
        AppLogger.log('I', "sent " + entry.name + " (" + file.length() + " bytes): " + sent, null)
    } finally {
        sending.remove(id)
        // Progress is cleared only when neither sending nor receiving has entries left.
        if (sending.isEmpty() && receiving.isEmpty()) {
            connection.setProgress(null)
        }
    }
}
