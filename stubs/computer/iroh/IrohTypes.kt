// Stands for the API types of iroh-ffi's generated Kotlin bindings that the first commit lacks
// (builder, keys, addresses, incoming connections, receive streams, records, callback interfaces).
// Objects hold a handle of the native stand-in in UniffiLib.kt; records cross as RustBuffers.
package computer.iroh

import java.nio.ByteBuffer
import java.security.MessageDigest

open class IrohException(message: String) : kotlin.Exception(message) {
    object ErrorHandler : UniffiRustCallStatusErrorHandler<IrohException> {
        override fun lift(error_buf: RustBuffer.ByValue) = IrohException(FfiConverterString.lift(error_buf))
    }
}

open class CallbackException(message: String) : kotlin.Exception(message)

object FfiConverterTypeCallbackError : FfiConverterRustBuffer<CallbackException> {
    override fun read(buf: ByteBuffer) = CallbackException(FfiConverterString.read(buf))
    override fun allocationSize(value: CallbackException) = FfiConverterString.allocationSize(value.message ?: "")
    override fun write(value: CallbackException, buf: ByteBuffer) = FfiConverterString.write(value.message ?: "", buf)
}

/** An endpoint's public id: hex text. */
class EndpointId(private val hex: String) {
    override fun toString() = hex
    override fun equals(other: Any?) = other is EndpointId && other.hex == hex
    override fun hashCode() = hex.hashCode()

    companion object {
        fun fromString(s: String): EndpointId {
            if (!s.matches(Regex("[0-9a-f]{64}"))) throw IrohException("invalid endpoint id: $s")
            return EndpointId(s)
        }
    }
}

object FfiConverterTypeEndpointId : FfiConverterRustBuffer<EndpointId> {
    override fun read(buf: ByteBuffer) = EndpointId(FfiConverterString.read(buf))
    override fun allocationSize(value: EndpointId) = FfiConverterString.allocationSize(value.toString())
    override fun write(value: EndpointId, buf: ByteBuffer) = FfiConverterString.write(value.toString(), buf)
}

class SecretKey(internal val bytes: ByteArray) {
    /** The public id: here the SHA-256 of the secret, so each key has one stable id. */
    fun public(): EndpointId =
        EndpointId(MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) })

    companion object {
        fun fromBytes(bytes: ByteArray): SecretKey {
            if (bytes.size != 32) throw IrohException("secret key must be 32 bytes")
            return SecretKey(bytes.copyOf())
        }
    }
}

object FfiConverterTypeSecretKey : FfiConverterRustBuffer<SecretKey> {
    override fun read(buf: ByteBuffer) = SecretKey(FfiConverterByteArray.read(buf))
    override fun allocationSize(value: SecretKey) = FfiConverterByteArray.allocationSize(value.bytes)
    override fun write(value: SecretKey, buf: ByteBuffer) = FfiConverterByteArray.write(value.bytes, buf)
}

class EndpointAddr(val id: EndpointId, private val relayUrl: String?, val directAddresses: List<String>) {
    fun relayUrl(): String? = relayUrl
}

object FfiConverterTypeEndpointAddr : FfiConverterRustBuffer<EndpointAddr> {
    override fun read(buf: ByteBuffer) = EndpointAddr(
        FfiConverterTypeEndpointId.read(buf), FfiConverterOptionalString.read(buf), FfiConverterSequenceString.read(buf),
    )
    override fun allocationSize(value: EndpointAddr) = FfiConverterTypeEndpointId.allocationSize(value.id) +
        FfiConverterOptionalString.allocationSize(value.relayUrl()) + FfiConverterSequenceString.allocationSize(value.directAddresses)
    override fun write(value: EndpointAddr, buf: ByteBuffer) {
        FfiConverterTypeEndpointId.write(value.id, buf)
        FfiConverterOptionalString.write(value.relayUrl(), buf)
        FfiConverterSequenceString.write(value.directAddresses, buf)
    }
}

object FfiConverterOptionalTypeEndpointAddr : FfiConverterOptional<EndpointAddr>(FfiConverterTypeEndpointAddr)

class RelayMode private constructor(val urls: List<String>) {
    companion object {
        fun customFromUrls(urls: List<String>) = RelayMode(urls)
    }
}

data class RelayConfig(val url: String)

object FfiConverterTypeRelayConfig : FfiConverterRustBuffer<RelayConfig> {
    override fun read(buf: ByteBuffer) = RelayConfig(FfiConverterString.read(buf))
    override fun allocationSize(value: RelayConfig) = FfiConverterString.allocationSize(value.url)
    override fun write(value: RelayConfig, buf: ByteBuffer) = FfiConverterString.write(value.url, buf)
}

data class EndpointOptions(val secretKey: ByteArray?, val alpns: List<ByteArray>, val relayUrls: List<String>)

object FfiConverterTypeEndpointOptions : FfiConverterRustBuffer<EndpointOptions> {
    private val optBytes = FfiConverterOptional(FfiConverterByteArray)
    override fun read(buf: ByteBuffer) =
        EndpointOptions(optBytes.read(buf), FfiConverterSequenceByteArray.read(buf), FfiConverterSequenceString.read(buf))
    override fun allocationSize(value: EndpointOptions) = optBytes.allocationSize(value.secretKey) +
        FfiConverterSequenceByteArray.allocationSize(value.alpns) + FfiConverterSequenceString.allocationSize(value.relayUrls)
    override fun write(value: EndpointOptions, buf: ByteBuffer) {
        optBytes.write(value.secretKey, buf)
        FfiConverterSequenceByteArray.write(value.alpns, buf)
        FfiConverterSequenceString.write(value.relayUrls, buf)
    }
}

class EndpointBuilder {
    private var secret: ByteArray? = null
    private var alpns: List<ByteArray> = emptyList()
    private var relays: List<String> = emptyList()

    /** n0's defaults: default relays, discovery. The stand-in's discovery is its folder of ports. */
    fun applyN0() { relays = emptyList() }
    fun relayMode(mode: RelayMode) { relays = mode.urls }
    fun secretKey(bytes: ByteArray) { secret = SecretKey.fromBytes(bytes).bytes }
    fun alpns(list: List<ByteArray>) { alpns = list }
    suspend fun bind(): Endpoint = Endpoint.bind(EndpointOptions(secret, alpns, relays))
}

/** Objects of the native side cross as their u64 handle. */
open class HandleConverter<T>(private val make: (Long) -> T, private val handleOf: (T) -> Long) : FfiConverter<T, Long> {
    override fun lift(value: Long) = make(value)
    override fun lower(value: T) = handleOf(value)
    override fun read(buf: ByteBuffer) = lift(buf.getLong())
    override fun allocationSize(value: T) = 8UL
    override fun write(value: T, buf: ByteBuffer) { buf.putLong(lower(value)) }
}

object FfiConverterTypeEndpoint : HandleConverter<Endpoint>({ Endpoint(UniffiWithHandle, it) }, { it.uniffiCloneHandle() })
object FfiConverterTypeConnection : HandleConverter<Connection>({ Connection(UniffiWithHandle, it) }, { it.uniffiCloneHandle() })
object FfiConverterTypeSendStream : HandleConverter<SendStream>({ SendStream(UniffiWithHandle, it) }, { it.uniffiCloneHandle() })
object FfiConverterTypeServicesClient : HandleConverter<ServicesClient>({ ServicesClient(UniffiWithHandle, it) }, { it.uniffiCloneHandle() })
object FfiConverterTypeRecvStream : HandleConverter<RecvStream>({ RecvStream(it) }, { it.handle })
object FfiConverterTypeBiStream : HandleConverter<BiStream>({ BiStream(it) }, { it.handle })
object FfiConverterTypeIncoming : HandleConverter<Incoming>({ Incoming(it) }, { it.handle })
object FfiConverterTypeConnecting : HandleConverter<Connecting>({ Connecting(it) }, { it.handle })
object FfiConverterTypeWatchHandle : HandleConverter<WatchHandle>({ WatchHandle(it) }, { it.handle })
object FfiConverterOptionalTypeIncoming : FfiConverterOptional<Incoming>(FfiConverterTypeIncoming)

class Incoming(internal val handle: Long) {
    fun accept(): Accepting = Accepting(UniffiLib.incomingAccept(handle))
}

class Accepting(internal val handle: Long) {
    suspend fun connect(): Connection = Connection(UniffiWithHandle, UniffiLib.acceptingConnect(handle))
}

class Connecting(internal val handle: Long) {
    suspend fun connect(): Connection = Connection(UniffiWithHandle, UniffiLib.acceptingConnect(handle))
}

class BiStream(internal val handle: Long) {
    fun send(): SendStream = SendStream(UniffiWithHandle, UniffiLib.biSend(handle))
    fun recv(): RecvStream = RecvStream(UniffiLib.biRecv(handle))
}

class RecvStream(internal val handle: Long) {
    @Throws(IrohException::class)
    suspend fun readExact(size: UInt): ByteArray = UniffiLib.recvReadExact(handle, size.toInt())
    @Throws(IrohException::class)
    suspend fun readToEnd(sizeLimit: UInt): ByteArray = UniffiLib.recvReadToEnd(handle, sizeLimit.toInt())
    suspend fun stop(errorCode: ULong) = UniffiLib.recvStop(handle, errorCode.toLong())
}

class WatchHandle(internal val handle: Long) {
    fun cancel() = UniffiLib.watchCancel(handle)
}

enum class Side { CLIENT, SERVER }

object FfiConverterTypeSide : FfiConverterRustBuffer<Side> {
    override fun read(buf: ByteBuffer) = Side.entries[buf.getInt() - 1]
    override fun allocationSize(value: Side) = 4UL
    override fun write(value: Side, buf: ByteBuffer) { buf.putInt(value.ordinal + 1) }
}

data class PathStatsRecord(
    val rttMs: ULong, val udpTxDatagrams: ULong, val udpTxBytes: ULong, val udpRxDatagrams: ULong, val udpRxBytes: ULong,
    val cwnd: ULong, val congestionEvents: ULong, val lostPackets: ULong, val lostBytes: ULong, val currentMtu: UInt,
)

data class PathSnapshot(
    val id: String, val isSelected: Boolean, val remoteAddr: String, val isIp: Boolean, val isRelay: Boolean,
    val rttMs: ULong, val stats: PathStatsRecord,
)

sealed class PathEvent {
    data class Opened(val id: String, val remoteAddr: String, val localAddr: String) : PathEvent()
    data class Closed(val id: String, val remoteAddr: String, val localAddr: String, val lastStats: PathStatsRecord) : PathEvent()
    data class Selected(val id: String, val remoteAddr: String, val localAddr: String) : PathEvent()
    data class Lagged(val missed: ULong) : PathEvent()
}

object FfiConverterSequenceTypePathSnapshot : FfiConverterSequence<PathSnapshot>(FfiConverterTypePathSnapshot)

data class ConnectionStats(val datagramsSent: ULong, val datagramsReceived: ULong)

object FfiConverterTypeConnectionStats : FfiConverterRustBuffer<ConnectionStats> {
    override fun read(buf: ByteBuffer) = ConnectionStats(FfiConverterULong.read(buf), FfiConverterULong.read(buf))
    override fun allocationSize(value: ConnectionStats) = 16UL
    override fun write(value: ConnectionStats, buf: ByteBuffer) {
        FfiConverterULong.write(value.datagramsSent, buf); FfiConverterULong.write(value.datagramsReceived, buf)
    }
}

data class CounterStats(val value: ULong, val description: String)

object FfiConverterMapStringTypeCounterStats : FfiConverterRustBuffer<Map<String, CounterStats>> {
    override fun read(buf: ByteBuffer) = List(buf.getInt()) {
        FfiConverterString.read(buf) to CounterStats(FfiConverterULong.read(buf), FfiConverterString.read(buf))
    }.toMap()
    override fun allocationSize(value: Map<String, CounterStats>) = 4UL + value.entries.sumOf {
        FfiConverterString.allocationSize(it.key) + 8UL + FfiConverterString.allocationSize(it.value.description)
    }
    override fun write(value: Map<String, CounterStats>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach { (k, v) ->
            FfiConverterString.write(k, buf); FfiConverterULong.write(v.value, buf); FfiConverterString.write(v.description, buf)
        }
    }
}

data class ServicesOptions(val apiUrl: String?)

object FfiConverterTypeServicesOptions : FfiConverterRustBuffer<ServicesOptions> {
    override fun read(buf: ByteBuffer) = ServicesOptions(FfiConverterOptionalString.read(buf))
    override fun allocationSize(value: ServicesOptions) = FfiConverterOptionalString.allocationSize(value.apiUrl)
    override fun write(value: ServicesOptions, buf: ByteBuffer) = FfiConverterOptionalString.write(value.apiUrl, buf)
}

data class DiagnosticsSummary(val report: String)

object FfiConverterTypeDiagnosticsSummary : FfiConverterRustBuffer<DiagnosticsSummary> {
    override fun read(buf: ByteBuffer) = DiagnosticsSummary(FfiConverterString.read(buf))
    override fun allocationSize(value: DiagnosticsSummary) = FfiConverterString.allocationSize(value.report)
    override fun write(value: DiagnosticsSummary, buf: ByteBuffer) = FfiConverterString.write(value.report, buf)
}

// Interfaces of the generated objects.
interface EndpointInterface {
    suspend fun acceptNext(): Incoming?
    suspend fun addExternalAddr(addr: String)
    fun addr(): EndpointAddr
    fun boundSockets(): List<String>
    suspend fun connect(addr: EndpointAddr, alpn: ByteArray): Connection
    suspend fun connectPending(addr: EndpointAddr, alpn: ByteArray): Connecting
    fun id(): EndpointId
    suspend fun insertRelay(config: RelayConfig)
    fun isClosed(): Boolean
    suspend fun online()
    suspend fun remoteAddr(id: EndpointId): EndpointAddr?
    suspend fun removeExternalAddr(addr: String): Boolean
    suspend fun removeRelay(url: String): Boolean
    suspend fun shutdown()
    fun secretKey(): SecretKey
    fun setAlpns(alpns: List<ByteArray>)
    fun stats(): Map<String, CounterStats>
    fun watchAddr(callback: AddrChangeCallback): WatchHandle
    fun watchHomeRelay(callback: HomeRelayCallback): WatchHandle
    fun watchNetworkChange(callback: NetworkChangeCallback): WatchHandle
}

interface ConnectionInterface {
    suspend fun acceptBi(): BiStream
    suspend fun acceptUni(): RecvStream
    fun alpn(): ByteArray
    fun close(errorCode: Long, reason: ByteArray)
    fun closeReason(): String?
    suspend fun closed(): String
    fun datagramSendBufferSpace(): ULong
    fun maxDatagramSize(): ULong?
    suspend fun openBi(): BiStream
    suspend fun openUni(): SendStream
    fun paths(): List<PathSnapshot>
    suspend fun readDatagram(): ByteArray
    fun remoteId(): EndpointId
    fun rtt(): ULong?
    fun sendDatagram(data: ByteArray)
    suspend fun sendDatagramWait(data: ByteArray)
    fun setMaxConcurrentBiStreams(count: ULong)
    fun setMaxConcurrentUniStreams(count: ULong)
    fun setReceiveWindow(count: ULong)
    fun side(): Side
    fun stableId(): ULong
    fun stats(): ConnectionStats
    fun watchPathEvents(callback: PathEventCallback): WatchHandle
    fun watchPaths(callback: PathChangeCallback): WatchHandle
}

interface SendStreamInterface {
    suspend fun finish()
    suspend fun id(): String
    suspend fun priority(): Int
    suspend fun reset(errorCode: ULong)
    suspend fun setPriority(p: Int)
    suspend fun stopped(): ULong?
    suspend fun write(buf: ByteArray): ULong
    suspend fun writeAll(buf: ByteArray)
}

interface ServicesClientInterface {
    suspend fun name(): String?
    suspend fun ping()
    suspend fun pushMetrics()
    suspend fun setName(name: String)
    suspend fun submitNetworkDiagnostics(send: Boolean): DiagnosticsSummary
}

// Callback interfaces implemented on the Kotlin side, and their native-backed counterparts.
interface AddrChangeCallback { suspend fun onChange(addr: EndpointAddr) }
interface HomeRelayCallback { suspend fun onChange(relayUrls: List<String>) }
interface NetworkChangeCallback { suspend fun onChange() }
interface PathChangeCallback { suspend fun onChange(paths: List<PathSnapshot>) }
interface PathEventCallback { suspend fun onEvent(event: PathEvent) }
interface Preset { fun apply(builder: EndpointBuilder): EndpointBuilder }
interface ProtocolCreator { fun create(endpoint: Endpoint): ProtocolHandler }
interface ProtocolHandler {
    suspend fun accept(conn: Connection)
    suspend fun shutdown()
}

/** A callback object living on the native side; the stand-in keeps none, so calls through it fail. */
open class NativeCallbackImpl(@Suppress("UNUSED_PARAMETER") withHandle: UniffiWithHandle, val handle: Long) {
    fun uniffiCloneHandle(): Long = handle
    protected fun none(): Nothing = throw InternalException("no native callback object behind handle $handle")
}

class AddrChangeCallbackImpl(w: UniffiWithHandle, h: Long) : NativeCallbackImpl(w, h), AddrChangeCallback {
    override suspend fun onChange(addr: EndpointAddr) = none()
}
class HomeRelayCallbackImpl(w: UniffiWithHandle, h: Long) : NativeCallbackImpl(w, h), HomeRelayCallback {
    override suspend fun onChange(relayUrls: List<String>) = none()
}
class NetworkChangeCallbackImpl(w: UniffiWithHandle, h: Long) : NativeCallbackImpl(w, h), NetworkChangeCallback {
    override suspend fun onChange() = none()
}
class PathChangeCallbackImpl(w: UniffiWithHandle, h: Long) : NativeCallbackImpl(w, h), PathChangeCallback {
    override suspend fun onChange(paths: List<PathSnapshot>) = none()
}
class PathEventCallbackImpl(w: UniffiWithHandle, h: Long) : NativeCallbackImpl(w, h), PathEventCallback {
    override suspend fun onEvent(event: PathEvent) = none()
}
class PresetImpl(w: UniffiWithHandle, h: Long) : NativeCallbackImpl(w, h), Preset {
    override fun apply(builder: EndpointBuilder) = none()
}
class ProtocolCreatorImpl(w: UniffiWithHandle, h: Long) : NativeCallbackImpl(w, h), ProtocolCreator {
    override fun create(endpoint: Endpoint) = none()
}
class ProtocolHandlerImpl(w: UniffiWithHandle, h: Long) : NativeCallbackImpl(w, h), ProtocolHandler {
    override suspend fun accept(conn: Connection) = none()
    override suspend fun shutdown() = none()
}

open class CallbackConverter<T : Any> : FfiConverter<T, Long> {
    internal val handleMap = UniffiHandleMap<T>()
    override fun lower(value: T): Long = handleMap.insert(value)
    override fun lift(value: Long): T = handleMap.get(value)
    override fun read(buf: ByteBuffer) = lift(buf.getLong())
    override fun allocationSize(value: T) = 8UL
    override fun write(value: T, buf: ByteBuffer) { buf.putLong(lower(value)) }
}

object FfiConverterTypeAddrChangeCallback : CallbackConverter<AddrChangeCallback>()
object FfiConverterTypeHomeRelayCallback : CallbackConverter<HomeRelayCallback>()
object FfiConverterTypeNetworkChangeCallback : CallbackConverter<NetworkChangeCallback>()
object FfiConverterTypePathChangeCallback : CallbackConverter<PathChangeCallback>()
