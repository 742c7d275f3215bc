package unnamed

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Per-user media cache: imports files into [cacheDir], keeps per-id
 * transfer progress for the UI and runs uploads and downloads
 * single-flight per key.
 */
class MediaUploadCache(
    val cacheDir: File,
    val scope: CoroutineScope,
    val api: ApiClient,
) {
    val progress = MutableStateFlow<Map<String, TransferProgress>>(emptyMap())
    val progressState: StateFlow<Map<String, TransferProgress>> = progress.asStateFlow()

    // Running transfers by key ("up <id>" or "relay <id>"), so concurrent
    // callers for the same key share one transfer.
    val tasksByKey = ConcurrentHashMap<String, Deferred<Any?>>()

    // At most three transfers run at the same time.
    val uploadLimit = Semaphore(permits = 3)

    // Ids that were already uploaded, one per line.
    val uploadedFile = File(cacheDir, "uploaded.txt")
    val uploadedNames = java.util.concurrent.ConcurrentHashMap.newKeySet<String>()

    init {
        // A missing or unreadable file is ignored and the set starts empty. Blank lines are
        // skipped.
        runCatching {
            uploadedFile.readLines().filter { !it.isBlank() }.forEach { uploadedNames.add(it) }
        }
    }

    /**
     * Moves [file] into the cache as a new [MediaRef]. Empty files and
     * files over 16 MiB are deleted and yield null.
     */
    fun importFile(
        id: String,
        file: File,
        kind: String,
        ext: String,
        w: Int = 0,
        h: Int = 0,
        dur: Long = 0,
        thumb: String? = null,
        wave: String? = null,
    ): MediaRef? {
        cacheDir.mkdirs()
        val size = file.length()
        // 16777216 bytes is 16 × 1024 × 1024. A rejected source file is deleted, not kept.
        if (size <= 0L || size > 16777216L) {
            file.delete()
            return null
        }
        // The digest is taken from the source before it is moved.
        val digest = UpdateFiles.computeSha256(file)
        val ref = MediaRef(id, kind, size, digest, ext, w, h, dur, thumb, wave, null)
        val dest = cachedFileFor(ref)
        // Move into the cache; fall back to copy and delete when rename fails.
        val moved = file.renameTo(dest)
        if (!moved) {
            // copyTo does not overwrite. If dest already exists it throws, and the source is left
            // in place.
            file.copyTo(dest)
            file.delete()
        }
        return ref
    }

    /** Where a media file lives in the cache. */
    fun cachedFileFor(ref: MediaRef): File {
        val name = "${ref.id}.${ref.ext}"
        // The name must be a single path segment. A value like "a/b" or ".." throws
        // IllegalArgumentException, so the file stays inside cacheDir.
        require(File(name).parent == null && name != "." && name != "..") {
            "Invalid media file name"
        }
        return File(cacheDir, name)
    }

    /** Already cached with the expected size. */
    fun isAlreadyCached(ref: MediaRef): Boolean {
        val f = cachedFileFor(ref)
        // A size mismatch marks a partial or stale file as not cached.
        return f.isFile && f.length() == ref.size
    }

    /**
     * Returns false when no key is available for [session]. If [ref] is
     * already cached, runs the follow-up request for it on the IO
     * dispatcher and returns true; otherwise fetches it as a shared
     * "relay" task.
     */
    suspend fun sendMedia(session: ActionCallbacks, ref: MediaRef, msgId: Long): Any? {
        // false means no key was recovered. The result is Any?, so callers must check for a
        // Boolean.
        val localKey = Crypto.decodeBase64(session.pairSecret) ?: return false
        val download = ChunkedDownload(api, localKey, "chat media", 8)
        val id = ref.id
        if (!isAlreadyCached(ref)) {
            return runSharedTask("relay $id") {
                val part = File(cacheDir, "$id.part")
                download.receive(id, ref.size, part, incomingProgress(ref), msgId) && part.renameTo(cachedFileFor(ref))
            }
        }
        // A failure of the follow-up request is swallowed, and true is still returned.
        runCatching {
            val client = download.api
            val path = download.buildLabel(id)
            withContext(Dispatchers.IO, ApiCallLambda(client, path, null, 4))
        }
        return true
    }

    // Starts the task for [key] unless one is already running, then waits for it.
    suspend fun runSharedTask(key: String, block: suspend () -> Any?): Any? {
        // computeIfAbsent gives every concurrent caller of one key the same Deferred. The LAZY
        // start means the task only begins at the first await.
        val owned = tasksByKey.computeIfAbsent(key) {
            scope.async(start = CoroutineStart.LAZY) {
                // The permit is taken inside the task. A queued task therefore already occupies
                // its key, and later callers wait on it.
                try { uploadLimit.withPermit { block() } }
                finally { tasksByKey.remove(key) }
            }
        }
        // The finally block frees the key even on failure, so the next call starts a fresh
        // transfer. A failure is rethrown to every awaiter.
        return owned.await()
    }

    // Progress of the same kind is published only in steps of at least 2%
    // or on completion.
    fun updateProgress(key: String, value: TransferProgress) {
        progress.update { current ->
            val last = current[key]
            val due = when {
                last != null && last.incoming == value.incoming ->
                    value.fraction - last.fraction >= 0.02f || value.fraction >= 1f
                else -> true
            }
            if (due) current + (key to value) else current
        }
    }

    suspend fun uploadIfNeeded(session: ActionCallbacks, ref: MediaRef): Any? {
        // Ids recorded as uploaded return true without starting a task.
        if (uploadedNames.contains(ref.id)) {
            return true
        }
        return runSharedTask("up ${ref.id}") { MediaRelayCopy(this, session, ref).run() }
    }

    val relayedIds get() = uploadedNames
    val relayIndexFile get() = uploadedFile

    fun progressReporter(ref: MediaRef): (Long) -> Unit = ProgressReporter(this, ref)

    private fun incomingProgress(ref: MediaRef): (Long) -> Unit = { got ->
        updateProgress(ref.id, TransferProgress(MediaRef.placeholderText(ref.kind), if (ref.size > 0) (got.toFloat() / ref.size).coerceIn(0f, 1f) else 1f, true))
    }

    /** Takes a media file the friend pushes on the live link into the cache, within [timeoutMs]. */
    suspend fun fetchOverLink(link: MessageLink, ref: MediaRef, timeoutMs: Long): Boolean {
        cacheDir.mkdirs()
        val part = File(cacheDir, "${ref.id}.part")
        val got = kotlinx.coroutines.withTimeoutOrNull(timeoutMs) {
            runCatching { link.receiveFile("m:${ref.id}", part, incomingProgress(ref), ref.size) }.isSuccess
        }
        return got == true && part.length() == ref.size && part.renameTo(cachedFileFor(ref))
    }
}
