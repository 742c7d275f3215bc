/*
 * Starts and stops a single iroh endpoint and publishes its lifecycle as a HostState flow.
 * startEndpoint builds and binds the endpoint from the identity key, optional custom relays and
 * the protocol ALPN. It then sets Running and launches an accept loop on an IO supervisor scope,
 * which hands each incoming connection to a new IncomingConnectionHandler in its own coroutine.
 * stopEndpoint cancels that loop, shuts the endpoint down and resets the state to STOPPED. Both
 * calls hold the same mutex while they change endpoint and acceptJob.
 */
package unnamed

import computer.iroh.Endpoint
import computer.iroh.EndpointBuilder
import computer.iroh.RelayMode
import computer.iroh.SecretKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import unnamed.FrameCodec as PlinkProtocol

/**
 * Wraps an iroh [Endpoint] and manages its lifecycle.
 */
class IrohNode(
    private val secretKeyProvider: IdentityProvider,
    val audioHolder: AudioHolder,
    val addressProvider: () -> String,
    private val relayUrlsProvider: RelayUrlsProvider,
    val callback: NodeCallback,
) {
    /**
     * SupervisorJob keeps a failing connection handler from cancelling the accept loop or the
     * other handlers.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mutex = Mutex()
    var endpoint: Endpoint? = null
    private var acceptJob: Job? = null

    private val _state = MutableStateFlow<HostState>(HostState.STOPPED)
    val state: StateFlow<HostState> = _state.asStateFlow()

    /**
     * Up to four events can be buffered without suspending the emitter; with no collectors,
     * emitted events are not kept.
     */
    internal val _events = MutableSharedFlow<AppEvent>(extraBufferCapacity = 4)
    val events = _events.asSharedFlow()

    /**
     * Derives the key from the provider's secret bytes on every call, so it works whether or not
     * an endpoint is running.
     */
    fun publicKey(): String =
        SecretKey.fromBytes(secretKeyProvider()).public().toString()

    // ---------------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------------

    suspend fun startEndpoint(): String = mutex.withLock {
        // A second start while an endpoint exists returns the existing id and does not rebuild
        // anything.
        endpoint?.let { return@withLock it.id().toString() }

        _state.value = HostState.Starting

        try {
            val ep =
                EndpointBuilder().run {
                    applyN0()

                    // Falls back to the default relays when the custom list can't be loaded.
                    val customRelays: List<String> = runCatching { relayUrlsProvider() }.getOrDefault(emptyList())
                    if (customRelays.isNotEmpty()) {
                        relayMode(RelayMode.customFromUrls(customRelays))
                    }

                    secretKey(secretKeyProvider())
                    alpns(listOf(PlinkProtocol.PROTOCOL_HEADER))

                    bind()
                }.also { endpoint = it }

            // Waiting is best effort; a timeout does not fail the start.
            runCatching {
                withTimeout(10_000) {
                    ep.boundSockets()
                }
            }

            val addr = ep.addr()
            _state.value = HostState.Running(ep.id().toString(), addr.relayUrl())
            // The loop gets this endpoint instance directly rather than reading the endpoint
            // field.
            acceptJob = scope.launch { acceptLoop(ep) }

            ep.id().toString()
        } catch (e: Exception) {
            // Falls back to the exception's class name when it has no message; the exception is
            // still rethrown to the caller.
            _state.value = HostState.Error(e.message ?: e.javaClass.simpleName)
            throw e
        }
    }

    suspend fun stopEndpoint() {
        mutex.withLock {
            // Cancelling only stops accepting; handler coroutines already launched in scope keep
            // running.
            acceptJob?.cancel()
            acceptJob = null
            val ep = endpoint
            if (ep != null) {
                // Shutdown errors are ignored so the node still ends up cleared and STOPPED.
                runCatching { ep.shutdown() }
            }
            endpoint = null
            _state.value = HostState.STOPPED
        }
    }

    // ---------------------------------------------------------------------------
    // Ingress
    // ---------------------------------------------------------------------------

    private suspend fun acceptLoop(ep: Endpoint) {
        while (scope.isActive) {
            // Catching Throwable also turns the cancellation from stopEndpoint into a normal exit;
            // a null from acceptNext ends the loop as well.
            val incoming = try { ep.acceptNext() } catch (_: Throwable) { null } ?: break
            // Each connection gets its own coroutine, so a slow handler does not block accepting
            // the next one.
            scope.launch { IncomingConnectionHandler().handle(this@IrohNode, incoming) }
        }
    }
}
