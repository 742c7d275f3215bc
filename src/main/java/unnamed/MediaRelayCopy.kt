package unnamed

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Puts a cached chat media file on the file relay and, once it is there,
// records its id in memory and in the relay index file.
internal class MediaRelayCopy(
    private val relay: MediaUploadCache,
    private val media: ActionCallbacks,
    private val uploadRequest: MediaRef,
) {
    suspend fun run(): Boolean {
        // Returns false without uploading if the payload can't be processed or the cached file is
        // missing.
        val processed = Crypto.decodeBase64(media.pairSecret) ?: return false
        val download =
            ChunkedDownload(relay.api, processed, "chat media", 8)
        val file: File = relay.cachedFileFor(uploadRequest)
        if (!file.isFile) return false
        val ok = runCatching {
            val progress = relay.progressReporter(uploadRequest)
            withContext(Dispatchers.IO) {
                // 2592000 s = 30 days
                download.file(file, uploadRequest.id, 2592000, progress)
            }
        }
            .onFailure { DebugLog.log('W', "couldn't put a ${uploadRequest.kind} on the file relay", it) }
            .isSuccess
        // The id is recorded only after the upload succeeds. A failed append to the index is
        // swallowed, so the in-memory set can hold an id that the file lacks.
        if (ok) {
            relay.relayedIds.add(uploadRequest.id)
            runCatching { relay.relayIndexFile.appendText(uploadRequest.id + "\n") }
        }
        return ok
    }
}
