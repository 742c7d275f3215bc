/*
 * Carries one peer connection as a message link, with a framed bidirectional stream for control
 * frames, unidirectional streams for files and datagrams for probes and echo timing. connect opens
 * or awaits the bidirectional stream, exchanges hello frames, then starts background tasks in
 * scope. Incoming frames reach messages through the unbounded inbox, datagrams are sorted by their
 * first byte, and the selected network path is polled into pathState. Writes to the frame stream
 * are serialized by sendLock. shutdown is the single end point: the first reason stored wins, and
 * it closes the inbox, cancels pending stream waits and cancels scope.
 */
package unnamed

import computer.iroh.BiStream
import computer.iroh.Connection
import computer.iroh.RecvStream
import computer.iroh.SendStream
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class CoLink(
    val owner: IrohNode,
    val connection: Connection,
    override var localAddr: ActionCallbacks,
    val initiator: Boolean,
) : MessageLink {

    /**
     * Set by connect before any frame is written or read; calling sendFrame or readFrame earlier
     * throws because the lateinit fields are unset.
     */
    lateinit var send: SendStream
    lateinit var recv: RecvStream
    /**
     * The peer's hello, which stays null until connect receives one; applyHelloName reads it.
     */
    var hello: HelloMessage? = null
    val sendLock = Mutex()
    val inbox = Channel<DefaultsHolder>(Channel.UNLIMITED)
    /**
     * Holds type 2 datagrams; once 64 are queued, a new one drops the oldest instead of blocking
     * datagramLoop.
     */
    val datagrams = Channel<ByteArray>(capacity = 64, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val pathStateWriter = MutableStateFlow(PathInfo(SourceType.Unknown, null))
    val closeReasonWriter = MutableStateFlow<String?>(null)
    /**
     * Waiters for incoming unidirectional streams, keyed by string and shared with each
     * PendingStreamJob; shutdown cancels all of them.
     */
    val pendingDeferreds = ConcurrentHashMap<String, CompletableDeferred<Pair<RecvStream, Long>>>()

    override val messages: Flow<DefaultsHolder> = inbox.receiveAsFlow()
    override val pathState: StateFlow<PathInfo> = pathStateWriter.asStateFlow()
    override val closeReasonFlow: StateFlow<String?> = closeReasonWriter.asStateFlow()
    override val supportsDatagrams: Boolean get() = true

    override fun trySendDatagram(data: ByteArray): Boolean {
        // Once a close reason is set, nothing is sent, and a failed send is reported as false
        // instead of thrown.
        if (closeReasonWriter.value != null) return false
        return runCatching { connection.sendDatagram(data) }.isSuccess
    }

    override fun openStream(unreliable: Boolean): FetchConfig {
        // The reliable case launches its probe loop in scope, so that loop ends when the link
        // shuts down.
        if (unreliable) return IdleFetchConfig.instance
        val clock = PingClock()
        scope.launch { ProbeSenderLoop(this@CoLink, clock).run(this) }
        return clock
    }

    suspend fun connect() {
        // The initiator opens the stream, while the other side waits at most 10 seconds, after
        // which withTimeout throws out of connect.
        val streams = if (initiator) {
            connection.openBi()
        } else {
            withTimeout(10_000) {
                ConnectionTask(this@CoLink, 4)() as BiStream
            }
        }
        send = streams.send()
        recv = streams.recv()

        val ownHello = HelloMessage(owner.addressProvider())
        // Each side writes its own hello before reading, so neither waits on the other to go
        // first.
        sendFrame(ownHello)
        // A reply that is not a HelloMessage returns before the assignment, leaving hello null,
        // and no background task is started.
        hello = withTimeout(10_000) {
            ConnectionTask(this@CoLink, 5)()
        } as? HelloMessage ?: run {
            Logger2.warn("Co. link opened without a hello")
            return
        }

        scope.launch { ConnectionTask(this@CoLink, 0)() }
        scope.launch { ConnectionTask(this@CoLink, 1)() }
        scope.launch { ConnectionTask(this@CoLink, 2)() }
        scope.launch { ConnectionTask(this@CoLink, 3)() }
        scope.launch { SuspendTaskLambda(7, this@CoLink)() }
    }

    override suspend fun close(reason: String) {
        // Each step is wrapped so that a failed goodbye or a failed close still reaches shutdown.
        runCatching { sendFrame(PeerLeftEvent(reason)) }
        runCatching {
            connection.close(0L, reason.toByteArray())
        }
        shutdown(reason)
    }

    // The sender streams the file (UploadFileLambda); the receiver takes the stream named for it and
    // checks its announced size (FileDownloadJob).
    override suspend fun sendFile(name: String, size: Long, file: File, onProgress: (Long) -> Unit) =
        withContext(Dispatchers.IO) {
            UploadFileLambda(file, this@CoLink, name, onProgress)
            true
        }

    override suspend fun receiveFile(name: String, file: File, onProgress: (Long) -> Unit, size: Long) {
        withContext(Dispatchers.IO) {
            FileDownloadJob(this@CoLink, name, size, file, onProgress).execute()
        }
    }

    override suspend fun sendFrame(frame: DefaultsHolder) {
        // The lock keeps frames from concurrent callers from interleaving on the stream.
        sendLock.withLock {
            send.writeAll(FrameCodec.encodeFrame(frame))
        }
    }

    suspend fun readFrame(): DefaultsHolder? {
        // A frame is a 4-byte length prefix followed by a body of the length that FrameCodec reads
        // from it.
        val prefix = recv.readExact(4u)
        val body = recv.readExact(FrameCodec.readFrameLength(prefix).toUInt())
        return FrameCodec.decodeFrame(body)
    }

    suspend fun pumpIncoming() {
        while (scope.isActive) {
            // A read error shuts the link down with its message, while a frame that decodes to
            // null is skipped and reading goes on.
            val frame = runCatching { readFrame() }
                .onFailure { error ->
                    shutdown(error.message ?: "read failed")
                    return
                }
                .getOrNull()
                ?: continue
            inbox.send(frame)
            // The friend's goodbye ends the link at once, before the connection's close can
            // arrive as a read error.
            if (frame is PeerLeftEvent) return shutdown("left")
        }
    }

    suspend fun acceptStreams() {
        while (scope.isActive) {
            // Each accepted stream is handled in its own coroutine so that accepting continues,
            // and a failed accept ends the loop.
            val recv = runCatching { connection.acceptUni() }.getOrNull() ?: break
            scope.launch { PendingStreamJob(recv, pendingDeferreds).run() }
        }
    }

    suspend fun datagramLoop() {
        while (scope.isActive) {
            val datagram = runCatching { connection.readDatagram() }.getOrNull() ?: break
            // Taken right after the read, so an echo reports when the packet arrived rather than
            // when it was answered.
            val packetReceivedAt = System.nanoTime()
            when {
                datagram.isEmpty() -> continue
                // Dispatch goes by the first byte: 2 goes to datagrams, 3 with at least 10 bytes
                // goes to owner.callback, and anything else can only produce an echo.
                datagram[0] == 2.toByte() -> datagrams.trySend(datagram)
                datagram.size >= 10 && datagram[0] == 3.toByte() -> owner.callback(this, datagram)
                else -> {
                    // A type 1 packet is echoed back as type 2 with its 16-byte payload and receive/send timestamps.
                    val replyPacket = if (datagram.size == 17 && datagram[0] == 1.toByte()) {
                        // For example, a 17-byte type 1 packet yields 1 + 16 + 8 + 8 = 33 bytes.
                        ByteBuffer.allocate(33)
                            .put(2)
                            .put(datagram, 1, 16)
                            .putLong(packetReceivedAt)
                            .putLong(System.nanoTime())
                            .array()
                    } else {
                        null
                    }

                    replyPacket?.let {
                        // A failed echo send is dropped without affecting the loop.
                        runCatching { connection.sendDatagram(it) }
                    }
                }
            }
        }
    }

    suspend fun pollPaths() {
        while (scope.isActive) {
            // A failed paths() call or the lack of a selected path both give Unknown with no
            // round-trip time.
            val selected = runCatching { connection.paths() }
                .getOrNull()
                ?.firstOrNull { it.isSelected }
            pathStateWriter.value = when {
                selected == null -> PathInfo(SourceType.Unknown, null)
                selected.isRelay -> PathInfo(SourceType.Relay, selected.rttMs.toLong())
                else -> PathInfo(SourceType.Direct, selected.rttMs.toLong())
            }
            // The path is polled once per second until scope is cancelled.
            delay(1_000)
        }
    }

    fun applyHelloName() {
        val store = owner.audioHolder
        val hello = hello ?: return
        // The name is trimmed and cut to 40 characters; a missing or blank name leaves the contact
        // unchanged.
        val name = hello.name?.trim()?.take(40)?.takeIf { it.isNotBlank() } ?: return
        if (name != localAddr.name) {
            // The stored contact is preferred so that only its name changes, with localAddr as the
            // fallback.
            val stored = store.findContact(localAddr.id) ?: localAddr
            localAddr = stored.copy(name = name)
            store.saveContact(localAddr)
        }
    }

    override fun notifyLeft(reason: String) = shutdown(reason)

    fun shutdown(reason: String) {
        // Only the first call acts, so a later close or notifyLeft after shutdown returns at once.
        if (closeReasonWriter.value != null) return
        closeReasonWriter.value = reason
        inbox.close()
        // Cancelling these deferreds makes anything awaiting them fail with a cancellation
        // exception instead of hanging.
        pendingDeferreds.values.forEach { it.cancel() }
        scope.cancel()
    }
}
