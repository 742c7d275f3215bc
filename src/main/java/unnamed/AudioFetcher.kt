package unnamed

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import unnamed.ClientProxy as ResourceHelper

class AudioFetcher(
    private val queue: LinkSessionManager,
    private val music: TrackStore,
    private val cache: ResourceHelper,
    private val tmp: File,
) {
    // Scope that shared fetches run in; set by the owner.
    var scope: CoroutineScope? = null
    // True while refreshCatalogLoop runs; rerun asks it for one more pass.
    private var running = false
    private var rerun = false
    // True while a peer's catalog file is being received.
    private var receiving = false

    // Replies awaited for our requests, keyed by file name.
    val pending = HashMap<String, CompletableDeferred<SendingInfo?>>()

    // At most one fetch in flight per track, so duplicate requests share it.
    val inFlight = HashMap<String, Deferred<File?>>()

    // When a track last failed to resolve (System.nanoTime), so it is not retried within FAIL_RETRY_NS.
    val failedAt = HashMap<String, Long>()

    // Files in active transfer; once empty together with inFlight, the media status is cleared.
    val active = HashSet<String>()

    // Names of our own tracks while library sharing is on.
    var peer_names: Set<String> = emptySet()

    // Progress state of direct fetches, keyed by file name.
    private val active_transfers = ConcurrentHashMap<String, FetchState>()

    private val rendering = HashSet<String>()

    var callback: () -> Unit = {}

    /** Request one song and await the downstream transfer. */
    suspend fun fetchTrack(track: Track): File? {
        val name = track.key
        val catchup = CompletableDeferred<SendingInfo?>().also { pending[name] = it }
        try {
            if (!queue.sendPacket(Want(name, true))) return null
            // Wait up to 20 s for the peer's reply.
            val reply = withTimeoutOrNull(20_000) { catchup.await() }
            if (reply == null) {
                DebugLog.log('I', "${track.title} not sent", null)
                return null
            }

            val dir = cache.dir
            if (!ResourceHelper.isValidName(name)) return null
            dir.mkdirs()
            val partFile = File(dir, "$name.part")

            // Transfers without a relay get a progress state that is completed when the fetch ends.
            val size = reply.size.coerceAtLeast(1)
            val lastPct = Ref.IntRef().apply { element = -1 }
            val state = if (reply.via == null) FetchState(name, partFile, reply.size, reply.ext).also { active_transfers[name] = it } else null
            queue.setMediaStatus(TransferProgress(track.title, 0f, true))
            val received = queue.receiveFile(name, reply.size, partFile, reply.via) { got ->
                val progress = got.toFloat() / size
                queue.setMediaStatus(TransferProgress(track.title, progress, true))
                val pct = (progress * 100).toInt()
                if (pct > lastPct.element) {
                    lastPct.element = pct
                }
            }

            // Move the received part file into place.
            val out = if (received) {
                withContext(Dispatchers.IO) {
                    val target = File(partFile.parentFile, name)
                    if (partFile.renameTo(target)) target else null
                }
            } else {
                null
            }

            DebugLog.log('I', "received ${track.title} (${reply.size} bytes): ${out != null}", null)
            state?.complete(out != null)
            return out
        } finally {
            pending.remove(name)
            active_transfers.remove(name)?.let { if (!it.finished) it.complete(false) }
        }
    }

    /** Return the local copy of a track, fetching it from the peer at most once at a time. */
    suspend fun resolve(track: Track): File? {
        withContext(Dispatchers.IO) { File(cache.dir, track.key).takeIf { it.isFile } }?.let { return it }
        val hash = track.key
        inFlight[hash]?.let { return it.await() }
        failedAt[hash]?.let { if (System.nanoTime() - it < FAIL_RETRY_NS) return null }
        val s = scope ?: return null
        val job = s.async { fetchTrack(track) }.also { inFlight[hash] = it }
        return try {
            job.await()
                .also { if (it == null) failedAt[hash] = System.nanoTime() }
        } finally {
            inFlight.remove(hash)
            if (active.isEmpty() && inFlight.isEmpty()) queue.setMediaStatus(null)
        }
    }

    /** True if `name` is one of our shared tracks or listed ones, or the store lookup finds it. */
    suspend fun isKnown(name: String): Boolean {
        if (name in peer_names) return true
        if ((queue.playlist.value ?: emptyList()).any { it.name == name }) return true
        return music.findByHash(name) != null
    }

    /** Receive the peer's catalog file and publish its songs. */
    suspend fun receiveCatalog(event: PlaybackEvent2) {
        if (event.count == 0 || event.name.isEmpty()) {
            queue.theirCatalog.value = emptyList()
            return
        }
        if (event.size !in 1..33_554_432L || event.count > 100_000) return
        if (File(event.name).name != event.name || event.name == "." || event.name == "..") return

        val staging = withContext(Dispatchers.IO) { File(tmp, event.name) }
        receiving = true
        try {
            if (queue.receiveFile(event.name, event.size, staging, null) { }) {
                val songs = withContext(Dispatchers.IO) { decodeCatalog(staging) }
                if (songs != null) {
                    DebugLog.log('I', "their catalog: ${songs.size} songs", null)
                    queue.theirCatalog.value = songs.take(100_000).sortedWith(compareBy { it.name })
                }
            }
        } finally {
            receiving = false
            withContext(Dispatchers.IO) { staging.delete() }
        }
    }

    /** Publish our catalog now and again each time library sharing is switched; returns only when cancelled. */
    suspend fun watchSharing() {
        queue.shareLibraryState.collect(BooleanFlowCollector(this, Ref.BooleanRef()))
    }

    /** Run refreshCatalog, again as long as another refresh was requested meanwhile. */
    suspend fun refreshCatalogLoop() {
        if (running) { rerun = true; return }
        running = true
        try {
            do { rerun = false; refreshCatalog() } while (rerun)
        } finally {
            running = false
        }
    }

    /** Publish our own tracks and, while sharing is on, send their catalog to the peer. */
    private suspend fun refreshCatalog() {
        // Loading the library touches the disk, so keep it off the main thread.
        val mine = withContext(Dispatchers.IO) { music.allTracks() }
        val shareState = queue.shareLibraryState
        queue.onlineTracks.value = mine
        if (!shareState.value || mine.isEmpty()) {
            peer_names = emptySet()
            queue.sendPacket(PlaybackEvent2(0, 0, ""))   // withdraw our catalog
            return
        }
        peer_names = if (shareState.value) mine.mapTo(HashSet()) { it.name } else emptySet()
        val name = "catalog-${Crypto.encodeBase64(Crypto.randomBytes(6)).filter { it.isLetterOrDigit() }}"
        val payload = withContext(Dispatchers.IO) { File(tmp, name).also { writeCatalog(it, mine) } }
        try {
            if (queue.sendPacket(PlaybackEvent2(payload.length(), mine.size, name))) queue.sendFile(name, payload, null) { }
        } finally {
            withContext(Dispatchers.IO) { payload.delete() }
        }
    }

    private companion object {
        // How long a failed track is not retried, in nanoseconds.
        const val FAIL_RETRY_NS = 30_000_000_000L
    }
}
