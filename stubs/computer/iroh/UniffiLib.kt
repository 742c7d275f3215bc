// Stands for iroh's native library (libiroh_ffi, reached through JNA as UniffiLib), which can't be
// had: a small working transport between endpoints on this machine. Each endpoint listens on
// 127.0.0.1 and publishes its port in a shared folder (system property iroh.standin.dir); a
// connection is one loopback TCP socket carrying bi/uni streams, datagrams and the close as frames.
package computer.iroh

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runInterruptible

object UniffiLib {
    val CLEANER: UniffiCleaner = UniffiCleaner.create()

    private val objects = ConcurrentHashMap<Long, Any>()
    private val nextHandle = AtomicLong(2)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private fun put(o: Any): Long = nextHandle.getAndAdd(2).also { objects[it] = o }
    @Suppress("UNCHECKED_CAST")
    private fun <T> obj(h: Long): T = (objects[h] ?: throw IrohException("invalid handle $h")) as T

    private fun dir(): File =
        File(System.getProperty("iroh.standin.dir") ?: File(System.getProperty("java.io.tmpdir"), "iroh-standin").path)
            .also { it.mkdirs() }

    // ---- state of the transport ----

    class Ep(val id: String, val secret: ByteArray, @Volatile var alpns: List<ByteArray>, val relays: MutableList<String>) {
        val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        val incoming = Channel<Conn>(Channel.UNLIMITED)
        val conns = ConcurrentHashMap.newKeySet<Conn>()
        val port get() = server.localPort
    }

    class Recv(val conn: Conn, val id: Int) {
        val chunks = Channel<ByteArray>(Channel.UNLIMITED)
        var rest = ByteArray(0)
    }

    class Send(val conn: Conn, val streamId: Int) {
        @Volatile var stoppedCode: Long? = null
    }

    class Conn(val socket: Socket, val remoteId: String, val alpn: ByteArray, val side: Side, val ep: Ep) {
        val out = DataOutputStream(socket.getOutputStream().buffered())
        val recvs = ConcurrentHashMap<Int, Recv>()
        val sends = ConcurrentHashMap<Int, Send>()
        val acceptBi = Channel<Int>(Channel.UNLIMITED)
        val acceptUni = Channel<Int>(Channel.UNLIMITED)
        val datagrams = Channel<ByteArray>(64, BufferOverflow.DROP_OLDEST)
        val nextStream = AtomicInteger(if (side == Side.CLIENT) 0 else 1)
        val closed = CompletableDeferred<String>()
        val stableId = nextHandle.getAndIncrement()

        fun frame(type: Int, stream: Int, payload: ByteArray = ByteArray(0)) {
            if (closed.isCompleted) throw IrohException("connection lost: ${closed.getCompleted()}")
            synchronized(out) {
                out.writeByte(type); out.writeInt(stream); out.writeInt(payload.size); out.write(payload); out.flush()
            }
        }

        fun recvFor(stream: Int) = recvs.getOrPut(stream) { Recv(this, stream) }

        fun shut(reason: String) {
            if (!closed.complete(reason)) return
            val e = IrohException("connection lost: $reason")
            recvs.values.forEach { it.chunks.close(e) }
            acceptBi.close(e); acceptUni.close(e); datagrams.close(e)
            runCatching { socket.close() }
            ep.conns.remove(this)
        }

        fun readLoop() {
            val input = DataInputStream(socket.getInputStream().buffered())
            try {
                while (true) {
                    val type = input.readUnsignedByte()
                    val stream = input.readInt()
                    val payload = ByteArray(input.readInt()).also { input.readFully(it) }
                    when (type) {
                        T_OPEN_BI -> { recvFor(stream); sends[stream] = Send(this, stream); acceptBi.trySend(stream) }
                        T_OPEN_UNI -> { recvFor(stream); acceptUni.trySend(stream) }
                        T_DATA -> recvFor(stream).chunks.trySend(payload)
                        T_FIN -> recvFor(stream).chunks.close()
                        T_RESET -> recvFor(stream).chunks.close(IrohException("stream reset by peer"))
                        T_STOP -> sends[stream]?.stoppedCode = java.nio.ByteBuffer.wrap(payload).getLong()
                        T_DATAGRAM -> datagrams.trySend(payload)
                        T_CLOSE -> {
                            val bb = java.nio.ByteBuffer.wrap(payload)
                            val code = bb.getLong()
                            shut("closed by peer: $code ${ByteArray(bb.remaining()).also { bb.get(it) }.decodeToString()}")
                        }
                    }
                }
            } catch (e: Exception) {
                shut("connection reset")
            }
        }
    }

    private const val T_OPEN_BI = 1
    private const val T_OPEN_UNI = 2
    private const val T_DATA = 3
    private const val T_FIN = 4
    private const val T_RESET = 5
    private const val T_STOP = 6
    private const val T_DATAGRAM = 7
    private const val T_CLOSE = 8

    private fun startConn(conn: Conn): Conn {
        conn.ep.conns.add(conn)
        Thread({ conn.readLoop() }, "iroh-conn-${conn.stableId}").apply { isDaemon = true }.start()
        return conn
    }

    private fun acceptLoop(ep: Ep) {
        while (!ep.server.isClosed) {
            val s = runCatching { ep.server.accept() }.getOrNull() ?: break
            runCatching {
                val input = DataInputStream(s.getInputStream())
                val alpn = ByteArray(input.readInt()).also { input.readFully(it) }
                val caller = ByteArray(input.readInt()).also { input.readFully(it) }.decodeToString()
                val ok = ep.alpns.any { it.contentEquals(alpn) }
                s.getOutputStream().apply { write(if (ok) 1 else 0); flush() }
                if (ok) ep.incoming.trySend(Conn(s, caller, alpn, Side.SERVER, ep)) else s.close()
            }.onFailure { runCatching { s.close() } }
        }
    }

    private fun portOf(addr: EndpointAddr): Int? {
        addr.directAddresses.firstOrNull()?.substringAfterLast(':')?.toIntOrNull()?.let { return it }
        return File(dir(), addr.id.toString()).takeIf { it.exists() }?.readText()?.trim()?.toIntOrNull()
    }

    private fun addrOf(ep: Ep) = EndpointAddr(EndpointId(ep.id), ep.relays.firstOrNull(), listOf("127.0.0.1:${ep.port}"))

    private suspend fun dial(ep: Ep, addr: EndpointAddr, alpn: ByteArray): Conn = runInterruptible {
        val port = portOf(addr) ?: throw IrohException("no address known for endpoint ${addr.id}")
        val s = try { Socket(InetAddress.getLoopbackAddress(), port) } catch (e: Exception) {
            throw IrohException("could not reach endpoint ${addr.id}: ${e.message}")
        }
        val out = DataOutputStream(s.getOutputStream())
        val me = ep.id.encodeToByteArray()
        out.writeInt(alpn.size); out.write(alpn); out.writeInt(me.size); out.write(me); out.flush()
        if (s.getInputStream().read() != 1) {
            s.close(); throw IrohException("peer does not accept this ALPN")
        }
        Conn(s, addr.id.toString(), alpn, Side.CLIENT, ep)
    }

    // ---- futures: the result is the value already lowered for the complete_* call ----

    private fun future(block: suspend () -> Any?): Long = put(scope.async { block() })

    private fun poll(future: Long, callback: UniffiRustFutureContinuationCallback, data: Long) {
        obj<Deferred<Any?>>(future).invokeOnCompletion { callback.callback(data, 0) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> complete(future: Long, status: UniffiRustCallStatus, empty: T): T {
        val d = obj<Deferred<Any?>>(future)
        val error = d.getCompletionExceptionOrNull() ?: return d.getCompleted() as T
        status.code = 1
        status.error_buf = FfiConverterString.lower(error.message ?: error.toString())
        return empty
    }

    private fun free(future: Long) {
        (objects.remove(future) as? Deferred<*>)?.cancel()
    }

    fun ffi_iroh_ffi_rust_future_poll_u64(f: Long, cb: UniffiRustFutureContinuationCallback, d: Long) = poll(f, cb, d)
    fun ffi_iroh_ffi_rust_future_poll_i8(f: Long, cb: UniffiRustFutureContinuationCallback, d: Long) = poll(f, cb, d)
    fun ffi_iroh_ffi_rust_future_poll_i32(f: Long, cb: UniffiRustFutureContinuationCallback, d: Long) = poll(f, cb, d)
    fun ffi_iroh_ffi_rust_future_poll_void(f: Long, cb: UniffiRustFutureContinuationCallback, d: Long) = poll(f, cb, d)
    fun ffi_iroh_ffi_rust_future_poll_rust_buffer(f: Long, cb: UniffiRustFutureContinuationCallback, d: Long) = poll(f, cb, d)
    fun ffi_iroh_ffi_rust_future_complete_u64(f: Long, s: UniffiRustCallStatus): Long = complete(f, s, 0L)
    fun ffi_iroh_ffi_rust_future_complete_i8(f: Long, s: UniffiRustCallStatus): Byte = complete(f, s, 0.toByte())
    fun ffi_iroh_ffi_rust_future_complete_i32(f: Long, s: UniffiRustCallStatus): Int = complete(f, s, 0)
    fun ffi_iroh_ffi_rust_future_complete_void(f: Long, s: UniffiRustCallStatus) { complete(f, s, Unit) }
    fun ffi_iroh_ffi_rust_future_complete_rust_buffer(f: Long, s: UniffiRustCallStatus): RustBuffer.ByValue =
        complete(f, s, RustBuffer.ByValue())
    fun ffi_iroh_ffi_rust_future_free_u64(f: Long) = free(f)
    fun ffi_iroh_ffi_rust_future_free_i8(f: Long) = free(f)
    fun ffi_iroh_ffi_rust_future_free_i32(f: Long) = free(f)
    fun ffi_iroh_ffi_rust_future_free_void(f: Long) = free(f)
    fun ffi_iroh_ffi_rust_future_free_rust_buffer(f: Long) = free(f)

    // ---- object handles: a clone is another handle to the same object ----

    private fun clone(h: Long): Long = put(obj(h))
    private fun drop(h: Long) { objects.remove(h) }

    fun uniffi_iroh_ffi_fn_clone_connection(h: Long, s: UniffiRustCallStatus) = clone(h)
    fun uniffi_iroh_ffi_fn_clone_endpoint(h: Long, s: UniffiRustCallStatus) = clone(h)
    fun uniffi_iroh_ffi_fn_clone_sendstream(h: Long, s: UniffiRustCallStatus) = clone(h)
    fun uniffi_iroh_ffi_fn_clone_servicesclient(h: Long, s: UniffiRustCallStatus) = clone(h)
    fun uniffi_iroh_ffi_fn_free_connection(h: Long, s: UniffiRustCallStatus) = drop(h)
    fun uniffi_iroh_ffi_fn_free_endpoint(h: Long, s: UniffiRustCallStatus) = drop(h)
    fun uniffi_iroh_ffi_fn_free_sendstream(h: Long, s: UniffiRustCallStatus) = drop(h)
    fun uniffi_iroh_ffi_fn_free_servicesclient(h: Long, s: UniffiRustCallStatus) = drop(h)

    // Method calls consume the cloned handle they are given.
    private fun <T> take(h: Long): T = obj<T>(h).also { drop(h) }

    // ---- endpoint ----

    fun uniffi_iroh_ffi_fn_constructor_endpoint_bind(options: RustBuffer.ByValue): Long {
        val o = FfiConverterTypeEndpointOptions.lift(options)
        return future {
            val secret = o.secretKey ?: ByteArray(32).also { java.security.SecureRandom().nextBytes(it) }
            val ep = Ep(SecretKey(secret).public().toString(), secret, o.alpns, o.relayUrls.toMutableList())
            File(dir(), ep.id).writeText(ep.port.toString())
            Thread({ acceptLoop(ep) }, "iroh-accept-${ep.id.take(8)}").apply { isDaemon = true }.start()
            put(ep)
        }
    }

    fun uniffi_iroh_ffi_fn_method_endpoint_accept_next(h: Long): Long {
        val ep = take<Ep>(h)
        return future {
            val conn = ep.incoming.receiveCatching().getOrNull()
            FfiConverterOptionalTypeIncoming.lower(conn?.let { Incoming(put(it)) })
        }
    }

    fun uniffi_iroh_ffi_fn_method_endpoint_addr(h: Long, s: UniffiRustCallStatus) =
        FfiConverterTypeEndpointAddr.lower(addrOf(take(h)))

    fun uniffi_iroh_ffi_fn_method_endpoint_bound_sockets(h: Long, s: UniffiRustCallStatus) =
        FfiConverterSequenceString.lower(listOf("127.0.0.1:${take<Ep>(h).port}"))

    fun uniffi_iroh_ffi_fn_method_endpoint_id(h: Long, s: UniffiRustCallStatus) =
        FfiConverterTypeEndpointId.lower(EndpointId(take<Ep>(h).id))

    fun uniffi_iroh_ffi_fn_method_endpoint_secret_key(h: Long, s: UniffiRustCallStatus) =
        FfiConverterTypeSecretKey.lower(SecretKey(take<Ep>(h).secret))

    fun uniffi_iroh_ffi_fn_method_endpoint_is_closed(h: Long, s: UniffiRustCallStatus) =
        FfiConverterBoolean.lower(take<Ep>(h).server.isClosed)

    fun uniffi_iroh_ffi_fn_method_endpoint_set_alpns(h: Long, alpns: RustBuffer.ByValue, s: UniffiRustCallStatus) {
        take<Ep>(h).alpns = FfiConverterSequenceByteArray.lift(alpns)
    }

    fun uniffi_iroh_ffi_fn_method_endpoint_stats(h: Long, s: UniffiRustCallStatus): RustBuffer.ByValue {
        val ep = take<Ep>(h)
        return FfiConverterMapStringTypeCounterStats.lower(
            mapOf("connections" to CounterStats(ep.conns.size.toULong(), "open connections")),
        )
    }

    fun uniffi_iroh_ffi_fn_method_endpoint_connect(h: Long, addr: RustBuffer.ByValue, alpn: RustBuffer.ByValue): Long {
        val ep = take<Ep>(h)
        val a = FfiConverterTypeEndpointAddr.lift(addr)
        val p = FfiConverterByteArray.lift(alpn)
        return future { put(startConn(dial(ep, a, p))) }
    }

    fun uniffi_iroh_ffi_fn_method_endpoint_connect_pending(h: Long, addr: RustBuffer.ByValue, alpn: RustBuffer.ByValue): Long {
        val ep = take<Ep>(h)
        val a = FfiConverterTypeEndpointAddr.lift(addr)
        val p = FfiConverterByteArray.lift(alpn)
        return future { put(dial(ep, a, p)) }
    }

    fun uniffi_iroh_ffi_fn_method_endpoint_add_external_addr(h: Long, addr: RustBuffer.ByValue): Long {
        take<Ep>(h); FfiConverterString.lift(addr)
        return future { throw IrohException("external addresses are not used on loopback") }
    }

    fun uniffi_iroh_ffi_fn_method_endpoint_remove_external_addr(h: Long, addr: RustBuffer.ByValue): Long {
        take<Ep>(h); FfiConverterString.lift(addr)
        return future { FfiConverterBoolean.lower(false) }
    }

    fun uniffi_iroh_ffi_fn_method_endpoint_insert_relay(h: Long, config: RustBuffer.ByValue): Long {
        val ep = take<Ep>(h)
        val url = FfiConverterTypeRelayConfig.lift(config).url
        return future { if (url !in ep.relays) ep.relays.add(url); Unit }
    }

    fun uniffi_iroh_ffi_fn_method_endpoint_remove_relay(h: Long, url: RustBuffer.ByValue): Long {
        val ep = take<Ep>(h)
        val u = FfiConverterString.lift(url)
        return future { FfiConverterBoolean.lower(ep.relays.remove(u)) }
    }

    fun uniffi_iroh_ffi_fn_method_endpoint_online(h: Long): Long {
        take<Ep>(h)
        return future { Unit }
    }

    fun uniffi_iroh_ffi_fn_method_endpoint_remote_addr(h: Long, id: RustBuffer.ByValue): Long {
        take<Ep>(h)
        val eid = FfiConverterTypeEndpointId.lift(id)
        return future {
            val port = File(dir(), eid.toString()).takeIf { it.exists() }?.readText()?.trim()
            FfiConverterOptionalTypeEndpointAddr.lower(port?.let { EndpointAddr(eid, null, listOf("127.0.0.1:$it")) })
        }
    }

    fun uniffi_iroh_ffi_fn_method_endpoint_close(h: Long): Long {
        val ep = take<Ep>(h)
        return future {
            File(dir(), ep.id).let { if (runCatching { it.readText().trim() }.getOrNull() == ep.port.toString()) it.delete() }
            ep.server.close()
            ep.incoming.close()
            ep.conns.toList().forEach { c -> runCatching { c.frame(T_CLOSE, 0, closePayload(0, "endpoint closed")) }; c.shut("endpoint closed") }
            Unit
        }
    }

    private fun watch(h: Long) = take<Any>(h).let { put(Any()) }

    fun uniffi_iroh_ffi_fn_method_endpoint_watch_addr(h: Long, cb: Long, s: UniffiRustCallStatus) = watch(h)
    fun uniffi_iroh_ffi_fn_method_endpoint_watch_home_relay(h: Long, cb: Long, s: UniffiRustCallStatus) = watch(h)
    fun uniffi_iroh_ffi_fn_method_endpoint_watch_network_change(h: Long, cb: Long, s: UniffiRustCallStatus) = watch(h)
    internal fun watchCancel(h: Long) = drop(h)

    // ---- incoming ----

    internal fun incomingAccept(h: Long): Long = h
    internal suspend fun acceptingConnect(h: Long): Long = put(startConn(take(h)))

    // ---- connection ----

    private fun closePayload(code: Long, reason: String): ByteArray =
        java.nio.ByteBuffer.allocate(8 + reason.encodeToByteArray().size).putLong(code).put(reason.encodeToByteArray()).array()

    private fun openStream(c: Conn, type: Int): Int {
        val id = c.nextStream.getAndAdd(2)
        c.frame(type, id)
        return id
    }

    fun uniffi_iroh_ffi_fn_method_connection_open_bi(h: Long): Long {
        val c = take<Conn>(h)
        return future {
            val id = openStream(c, T_OPEN_BI)
            put(c to id)
        }
    }

    fun uniffi_iroh_ffi_fn_method_connection_accept_bi(h: Long): Long {
        val c = take<Conn>(h)
        return future { put(c to c.acceptBi.receive()) }
    }

    fun uniffi_iroh_ffi_fn_method_connection_open_uni(h: Long): Long {
        val c = take<Conn>(h)
        return future { put(Send(c, openStream(c, T_OPEN_UNI)).also { c.sends[it.streamId] = it }) }
    }

    fun uniffi_iroh_ffi_fn_method_connection_accept_uni(h: Long): Long {
        val c = take<Conn>(h)
        return future { put(c.recvFor(c.acceptUni.receive())) }
    }

    internal fun biSend(h: Long): Long {
        val (c, id) = obj<Pair<Conn, Int>>(h)
        return put(c.sends.getOrPut(id) { Send(c, id) })
    }

    internal fun biRecv(h: Long): Long {
        val (c, id) = obj<Pair<Conn, Int>>(h)
        return put(c.recvFor(id))
    }

    fun uniffi_iroh_ffi_fn_method_connection_alpn(h: Long, s: UniffiRustCallStatus) = FfiConverterByteArray.lower(take<Conn>(h).alpn)

    fun uniffi_iroh_ffi_fn_method_connection_close(h: Long, code: Long, reason: RustBuffer.ByValue, s: UniffiRustCallStatus) {
        val c = take<Conn>(h)
        val text = FfiConverterByteArray.lift(reason).decodeToString()
        runCatching { c.frame(T_CLOSE, 0, closePayload(code, text)) }
        c.shut("closed locally: $code $text")
    }

    fun uniffi_iroh_ffi_fn_method_connection_close_reason(h: Long, s: UniffiRustCallStatus) =
        FfiConverterOptionalString.lower(take<Conn>(h).closed.let { if (it.isCompleted) it.getCompleted() else null })

    fun uniffi_iroh_ffi_fn_method_connection_closed(h: Long): Long {
        val c = take<Conn>(h)
        return future { FfiConverterString.lower(c.closed.await()) }
    }

    fun uniffi_iroh_ffi_fn_method_connection_datagram_send_buffer_space(h: Long, s: UniffiRustCallStatus) =
        FfiConverterULong.lower(if (take<Conn>(h).closed.isCompleted) 0UL else MAX_DATAGRAM.toULong())

    fun uniffi_iroh_ffi_fn_method_connection_max_datagram_size(h: Long, s: UniffiRustCallStatus) =
        FfiConverterOptionalULong.lower(take<Conn>(h).let { MAX_DATAGRAM.toULong() })

    private const val MAX_DATAGRAM = 1200

    fun uniffi_iroh_ffi_fn_method_connection_send_datagram(h: Long, data: RustBuffer.ByValue, s: UniffiRustCallStatus) {
        val c = take<Conn>(h)
        val bytes = FfiConverterByteArray.lift(data)
        try {
            if (bytes.size > MAX_DATAGRAM) throw IrohException("datagram too large")
            c.frame(T_DATAGRAM, 0, bytes)
        } catch (e: Exception) {
            s.code = 1; s.error_buf = FfiConverterString.lower(e.message ?: "send failed")
        }
    }

    fun uniffi_iroh_ffi_fn_method_connection_send_datagram_wait(h: Long, data: RustBuffer.ByValue): Long {
        val c = take<Conn>(h)
        val bytes = FfiConverterByteArray.lift(data)
        return future { c.frame(T_DATAGRAM, 0, bytes); Unit }
    }

    fun uniffi_iroh_ffi_fn_method_connection_read_datagram(h: Long): Long {
        val c = take<Conn>(h)
        return future { FfiConverterByteArray.lower(c.datagrams.receive()) }
    }

    fun uniffi_iroh_ffi_fn_method_connection_paths(h: Long, s: UniffiRustCallStatus): RustBuffer.ByValue {
        val c = take<Conn>(h)
        val remote = c.socket.remoteSocketAddress.toString().trimStart('/')
        val stats = PathStatsRecord(0UL, 0UL, 0UL, 0UL, 0UL, 0UL, 0UL, 0UL, 0UL, MAX_DATAGRAM.toUInt())
        val paths = if (c.closed.isCompleted) emptyList() else listOf(PathSnapshot("0", true, remote, true, false, 0UL, stats))
        return FfiConverterSequenceTypePathSnapshot.lower(paths)
    }

    fun uniffi_iroh_ffi_fn_method_connection_remote_id(h: Long, s: UniffiRustCallStatus) =
        FfiConverterTypeEndpointId.lower(EndpointId(take<Conn>(h).remoteId))

    fun uniffi_iroh_ffi_fn_method_connection_rtt(h: Long, s: UniffiRustCallStatus) =
        FfiConverterOptionalULong.lower(take<Conn>(h).let { 0UL })

    fun uniffi_iroh_ffi_fn_method_connection_set_max_concurrent_bi_streams(h: Long, n: Long, s: UniffiRustCallStatus) { take<Conn>(h) }
    fun uniffi_iroh_ffi_fn_method_connection_set_max_concurrent_uni_streams(h: Long, n: Long, s: UniffiRustCallStatus) { take<Conn>(h) }
    fun uniffi_iroh_ffi_fn_method_connection_set_receive_window(h: Long, n: Long, s: UniffiRustCallStatus) { take<Conn>(h) }

    fun uniffi_iroh_ffi_fn_method_connection_side(h: Long, s: UniffiRustCallStatus) = FfiConverterTypeSide.lower(take<Conn>(h).side)
    fun uniffi_iroh_ffi_fn_method_connection_stable_id(h: Long, s: UniffiRustCallStatus) = take<Conn>(h).stableId

    fun uniffi_iroh_ffi_fn_method_connection_stats(h: Long, s: UniffiRustCallStatus) =
        FfiConverterTypeConnectionStats.lower(take<Conn>(h).let { ConnectionStats(0UL, 0UL) })

    fun uniffi_iroh_ffi_fn_method_connection_watch_path_events(h: Long, cb: Long, s: UniffiRustCallStatus) = watch(h)
    fun uniffi_iroh_ffi_fn_method_connection_watch_paths(h: Long, cb: Long, s: UniffiRustCallStatus) = watch(h)

    // ---- streams ----

    fun uniffi_iroh_ffi_fn_method_sendstream_write(h: Long, buf: RustBuffer.ByValue): Long {
        val st = take<Send>(h)
        val bytes = FfiConverterByteArray.lift(buf)
        return future { writeData(st, bytes); bytes.size.toLong() }
    }

    fun uniffi_iroh_ffi_fn_method_sendstream_write_all(h: Long, buf: RustBuffer.ByValue): Long {
        val st = take<Send>(h)
        val bytes = FfiConverterByteArray.lift(buf)
        return future { writeData(st, bytes); Unit }
    }

    private fun writeData(st: Send, bytes: ByteArray) {
        st.stoppedCode?.let { throw IrohException("stream stopped by peer: $it") }
        st.conn.frame(T_DATA, st.streamId, bytes)
    }

    fun uniffi_iroh_ffi_fn_method_sendstream_finish(h: Long): Long {
        val st = take<Send>(h)
        return future { st.conn.frame(T_FIN, st.streamId); Unit }
    }

    fun uniffi_iroh_ffi_fn_method_sendstream_reset(h: Long, code: Long): Long {
        val st = take<Send>(h)
        return future { st.conn.frame(T_RESET, st.streamId); Unit }
    }

    fun uniffi_iroh_ffi_fn_method_sendstream_id(h: Long): Long {
        val st = take<Send>(h)
        return future { FfiConverterString.lower(st.streamId.toString()) }
    }

    fun uniffi_iroh_ffi_fn_method_sendstream_priority(h: Long): Long {
        take<Send>(h)
        return future { 0 }
    }

    fun uniffi_iroh_ffi_fn_method_sendstream_set_priority(h: Long, p: Int): Long {
        take<Send>(h)
        return future { Unit }
    }

    fun uniffi_iroh_ffi_fn_method_sendstream_stopped(h: Long): Long {
        val st = take<Send>(h)
        return future { FfiConverterOptionalULong.lower(st.stoppedCode?.toULong()) }
    }

    internal suspend fun recvReadExact(h: Long, size: Int): ByteArray {
        val r = obj<Recv>(h)
        var have = r.rest
        while (have.size < size) {
            val next = r.chunks.receiveCatching()
            if (next.isClosed) throw (next.exceptionOrNull() as? IrohException ?: IrohException("early end of stream"))
            have += next.getOrThrow()
        }
        r.rest = have.copyOfRange(size, have.size)
        return have.copyOf(size)
    }

    internal suspend fun recvReadToEnd(h: Long, limit: Int): ByteArray {
        val r = obj<Recv>(h)
        var have = r.rest
        while (true) {
            val next = r.chunks.receiveCatching()
            if (next.isClosed) next.exceptionOrNull()?.let { throw it } ?: break
            have += next.getOrThrow()
            if (have.size > limit) throw IrohException("stream longer than $limit bytes")
        }
        r.rest = ByteArray(0)
        return have
    }

    internal fun recvStop(h: Long, code: Long) {
        val r = obj<Recv>(h)
        runCatching { r.conn.frame(T_STOP, r.id, java.nio.ByteBuffer.allocate(8).putLong(code).array()) }
        r.chunks.cancel()
    }

    // ---- iroh services: not reachable from this machine ----

    fun uniffi_iroh_ffi_fn_constructor_servicesclient_create(endpoint: Long, options: RustBuffer.ByValue): Long {
        FfiConverterTypeServicesOptions.lift(options)
        return future { throw IrohException("iroh services are not reachable from this machine") }
    }

    private fun noServices(h: Long): Long = take<Any>(h).let { future { throw IrohException("iroh services are not reachable") } }
    fun uniffi_iroh_ffi_fn_method_servicesclient_name(h: Long) = noServices(h)
    fun uniffi_iroh_ffi_fn_method_servicesclient_ping(h: Long) = noServices(h)
    fun uniffi_iroh_ffi_fn_method_servicesclient_push_metrics(h: Long) = noServices(h)
    fun uniffi_iroh_ffi_fn_method_servicesclient_set_name(h: Long, name: RustBuffer.ByValue) = noServices(h)
    fun uniffi_iroh_ffi_fn_method_servicesclient_submit_network_diagnostics(h: Long, send: Byte) = noServices(h)

    // ---- callback tables: the stand-in never calls back into Kotlin ----

    fun uniffi_iroh_ffi_fn_init_callback_vtable_homerelaycallback(vtable: UniffiVTableCallbackInterfaceHomeRelayCallback) {}
    fun uniffi_iroh_ffi_fn_init_callback_vtable_networkchangecallback(vtable: UniffiVTableCallbackInterfaceNetworkChangeCallback) {}
    fun uniffi_iroh_ffi_fn_init_callback_vtable_pathchangecallback(vtable: UniffiVTableCallbackInterfacePathChangeCallback) {}
    fun uniffi_iroh_ffi_fn_init_callback_vtable_patheventcallback(vtable: UniffiVTableCallbackInterfacePathEventCallback) {}
    fun uniffi_iroh_ffi_fn_init_callback_vtable_protocolhandler(vtable: UniffiVTableCallbackInterfaceProtocolHandler) {}
}
