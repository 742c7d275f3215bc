package unnamed

// Not of the first commit: the hub's relay fallback link, written from its callers (LinkSessionManager,
// DialPeerLambda). When no direct link can be had, both friends meet on the Co API's file relay under
// the knock's token: frames go as sealed pieces, one numbered piece per frame and direction.

import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.OkHttpClient

class LegacyFileRelaySession(
    val http: OkHttpClient,
    override var localAddr: ActionCallbacks,
    val selfId: String,
    val token: String,
    val api: ApiClient,
) : MessageLink {
    // A friend secret that does not decode makes no session.
    val sessionKey: ByteArray = Crypto.deriveKey(
        Crypto.decodeBase64(localAddr.pairSecret) ?: throw IllegalArgumentException("bad friendship secret"),
        "dyla-co relay session $token",
        12,
    )
    private val relay = ChunkedDownload(api, sessionKey, "session $token", 4)
    private val inbox = Channel<DefaultsHolder>(Channel.UNLIMITED)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val sendLock = Mutex()
    private var sent = 0
    private val closeReason = MutableStateFlow<String?>(null)

    override val messages: Flow<DefaultsHolder> = inbox.receiveAsFlow()
    override val pathState: StateFlow<PathInfo> = MutableStateFlow(PathInfo(SourceType.Relay, null)).asStateFlow()
    override val closeReasonFlow: StateFlow<String?> = closeReason.asStateFlow()
    override val supportsDatagrams: Boolean get() = false

    init {
        scope.launch { pump() }
    }

    // Frames from the friend, in order: piece n of their stream is their n-th frame.
    private suspend fun pump() {
        var next = 0
        while (closeReason.value == null) {
            val file = File.createTempFile("relay", ".frame")
            val frame = try {
                if (relay.receive("$${localAddr.id} $next", null, file, {}, Long.MAX_VALUE)) FrameCodec.decodeFrame(file.readBytes()) else null
            } catch (e: IOException) {
                delay(1000L)
                continue
            } finally {
                file.delete()
            }
            next++
            if (frame is PeerLeftEvent) {
                notifyLeft(frame.reason)
            } else if (frame != null) {
                inbox.send(frame)
            }
        }
    }

    /** Waits until the session ends. */
    suspend fun run() {
        closeReason.first { it != null }
    }

    override fun trySendDatagram(data: ByteArray): Boolean = false

    override fun openStream(unreliable: Boolean): FetchConfig = IdleFetchConfig.instance

    override suspend fun sendFrame(frame: DefaultsHolder) {
        if (closeReason.value != null) throw IOException("the relay session is closed")
        val bytes = FrameCodec.encodeFrame(frame).let { it.copyOfRange(4, it.size) }
        sendLock.withLock {
            val file = File.createTempFile("relay", ".frame")
            try {
                file.writeBytes(bytes)
                relay.file(file, "$$selfId $sent", 600, {})
                sent++
            } finally {
                file.delete()
            }
        }
    }

    override suspend fun sendFile(name: String, size: Long, file: File, onProgress: (Long) -> Unit): Boolean {
        relay.file(file, "$selfId $name", 3600, onProgress)
        return true
    }

    override suspend fun receiveFile(name: String, file: File, onProgress: (Long) -> Unit, size: Long) {
        relay.receive("${localAddr.id} $name", size, file, onProgress)
    }

    override suspend fun close(reason: String) {
        runCatching { sendFrame(PeerLeftEvent(reason)) }
        notifyLeft(reason)
    }

    override fun notifyLeft(reason: String) {
        if (closeReason.value != null) return
        closeReason.value = reason
        inbox.close()
        scope.cancel()
    }
}
