/*
 * Wraps a native endpoint object, reached through a Long handle, and forwards each method to a
 * native function in UniffiLib. Every instance method goes through callWithHandle, which raises
 * callCounter during the native call and passes a fresh clone from uniffiCloneHandle. The counter
 * starts at 1; destroy or close removes that initial count, and whichever decrement reaches zero
 * triggers the cleaner, whose UniffiCleanAction frees the native object. Synchronous methods check
 * a UniffiRustCallStatus and lift the result, while suspend methods give uniffiRustCallAsync a
 * native future with matching poll, complete and free functions.
 */
package computer.iroh

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * An endpoint for connecting to and accepting connections from other iroh nodes.
 */
public open class Endpoint: Disposable, AutoCloseable, EndpointInterface
{

    // Takes ownership of an existing native handle and registers a UniffiCleanAction for it with
    // UniffiLib.CLEANER, keeping the returned Cleanable so destroy and callWithHandle can trigger
    // the free later.
    @Suppress("UNUSED_PARAMETER")
    /**
     * @suppress
     */
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    /**
     * This constructor can be used to instantiate a fake object. Any
     * attempt to actually use an object constructed this way will fail as there is no
     * connected Rust object.
     */
    @Suppress("UNUSED_PARAMETER")
    /**
     * @suppress
     */
    constructor(noHandle: NoHandle) {
        // A handle of 0 marks a fake object: uniffiCloneHandle rejects it, UniffiCleanAction skips
        // freeing it, and because cleanable is null the clean calls in destroy and callWithHandle
        // do nothing.
        this.handle = 0
        this.cleanable = null
    }

    /**
     * @suppress
     */
    fun uniffiCloneHandle(): Long {
        // Each native call receives its own clone rather than the stored handle. A 0 handle only
        // comes from the NoHandle constructor, so any method called on such an object fails here.
        if (handle == 0L) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object");
        }
        val status = UniffiRustCallStatus()
        val clonedHandle = UniffiLib.uniffi_iroh_ffi_fn_clone_endpoint(handle, status)
        uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        return clonedHandle
    }

    public companion object {

        @Throws(IrohException::class)
        suspend fun `bind`(`options`: EndpointOptions): Endpoint {
        // Unlike the instance methods, bind has no existing object to keep alive, so it skips
        // callWithHandle. The native constructor yields a u64 future whose result
        // FfiConverterTypeEndpoint lifts into a new Endpoint, and failures go through
        // IrohException.ErrorHandler.
        return uniffiRustCallAsync(
            UniffiLib.uniffi_iroh_ffi_fn_constructor_endpoint_bind(
        FfiConverterTypeEndpointOptions.lower(`options`),
            ),
            { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_u64(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_u64(future, continuation) },
            { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_u64(future) },
            // lift function
            { FfiConverterTypeEndpoint.lift(it) },
            // Error FFI converter
            IrohException.ErrorHandler,
        )
    }

    }

    /**
     * Accept the next incoming connection.
     */
    override suspend fun `acceptNext`(): Incoming? {
        // Only the native call that creates the future runs inside callWithHandle. The counter
        // therefore covers starting the operation, not the later polling. The result comes back as
        // a rust buffer lifted as an optional, so null is a valid outcome, and errors use the null
        // status handler instead of IrohException.ErrorHandler.
        return uniffiRustCallAsync(
            callWithHandle {
                UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_accept_next(
                    it,
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_rust_buffer(future) },
            // lift function
            { FfiConverterOptionalTypeIncoming.lift(it) },
            // Error FFI converter
            UniffiNullRustCallStatusErrorHandler,
        )
    }
    
    @Throws(IrohException::class)
    override suspend fun `addExternalAddr`(`addr`: kotlin.String) {
        // The address string is lowered before the native call. The void future variant is used
        // because nothing is returned, so the lift just yields Unit, and errors map through
        // IrohException.ErrorHandler, matching the @Throws annotation.
        return uniffiRustCallAsync(
            callWithHandle {
                UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_add_external_addr(
                    it,
        FfiConverterString.lower(`addr`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_void(future) },
            // lift function
            { Unit },
            // Error FFI converter
            IrohException.ErrorHandler,
        )
    }
    
    override fun `addr`(): EndpointAddr {
            // The lift runs on the value callWithHandle returns, after the counter has already
            // dropped back, so only the native call itself is protected by the keep-alive count.
            return FfiConverterTypeEndpointAddr.lift(
        callWithHandle  {
            val _status = UniffiRustCallStatus()
            val result = UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_addr(
                it,
                _status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
            result
        }
    )
    }
    
    override fun `boundSockets`(): List<kotlin.String> {
            // Follows the same pattern as addr, but the returned buffer is lifted as a list of
            // strings.
            return FfiConverterSequenceString.lift(
        callWithHandle  {
            val _status = UniffiRustCallStatus()
            val result = UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_bound_sockets(
                it,
                _status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
            result
        }
    )
    }
    
    // The counter starts at 1. With no call in flight, destroy takes it from 1 to 0 and cleans at
    // once. If a call holds it at 2, destroy leaves 1 and that call's finally block does the
    // cleaning. Without the wasDestroyed guard, a second destroy could decrement again and free
    // the handle under a running call.
    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    // Lets the object be released through AutoCloseable, for example with use or
    // try-with-resources. It only forwards to destroy, whose wasDestroyed guard already makes
    // repeated calls harmless.
    @Synchronized
    override fun close() {
        this.destroy()
    }

    @Throws(IrohException::class)
    override suspend fun `connect`(`addr`: EndpointAddr, `alpn`: ByteArray): Connection {
        // Lowers both the address and the ALPN bytes. The u64 future result is lifted into a
        // Connection object handle.
        return uniffiRustCallAsync(
            callWithHandle {
                UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_connect(
                    it,
        FfiConverterTypeEndpointAddr.lower(`addr`),
        FfiConverterByteArray.lower(`alpn`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_u64(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_u64(future, continuation) },
            { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_u64(future) },
            // lift function
            { FfiConverterTypeConnection.lift(it) },
            // Error FFI converter
            IrohException.ErrorHandler,
        )
    }

    @Throws(IrohException::class)
    override suspend fun `connectPending`(`addr`: EndpointAddr, `alpn`: ByteArray): Connecting {
        // Takes the same arguments and follows the same native flow as connect, but lifts the u64
        // result into a Connecting object instead of a Connection.
        return uniffiRustCallAsync(
            callWithHandle {
                UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_connect_pending(
                    it,
        FfiConverterTypeEndpointAddr.lower(`addr`),
        FfiConverterByteArray.lower(`alpn`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_u64(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_u64(future, continuation) },
            { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_u64(future) },
            // lift function
            { FfiConverterTypeConnecting.lift(it) },
            // Error FFI converter
            IrohException.ErrorHandler,
        )
    }

    // Keeps the native object alive while block runs and always undoes its own increment, even
    // when block throws.
    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            // Uses a compare-and-set retry loop. If two threads both read 3, one stores 4, the
            // other's compareAndSet fails, it rereads 4 and stores 5, so no increment is lost.
            val c = this.callCounter.get()
            // A count of 0 means destroy has already removed the initial count and the handle has
            // been cleaned or is being cleaned, so no new call may start.
            if (c == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            // Refuses to increment at Long.MAX_VALUE so the counter can never wrap to a negative
            // value.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the handle being freed concurrently.
        try {
            // On a NoHandle object the counter goes from 1 to 2, uniffiCloneHandle throws
            // InternalException, and the finally block brings it back to 1 without cleaning
            // anything.
            return block(this.uniffiCloneHandle())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    // Frees the Rust object behind the handle once the cleaner runs.
    class UniffiCleanAction(private val handle: Long) : Runnable {
        override fun run() {
            if (handle == 0L) {
                // Fake object created with `NoHandle`, don't try to free.
                return;
            }
            val status = UniffiRustCallStatus()
            UniffiLib.uniffi_iroh_ffi_fn_free_endpoint(handle, status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        }
    }

    // Ensures destroy removes the initial count at most once.
    private val wasDestroyed: AtomicBoolean = AtomicBoolean(false)
    // Equals 1 plus the number of calls currently inside callWithHandle, until destroy removes the
    // initial 1.
    private val callCounter: AtomicLong = AtomicLong(1)

    val handle: Long
    // Null only for objects built with NoHandle.
    val cleanable: UniffiCleaner.Cleanable?

    override fun `id`(): EndpointId {
            // The native id value is lifted into an EndpointId after the keep-alive count has been
            // released.
            return FfiConverterTypeEndpointId.lift(
        callWithHandle  {
            val _status = UniffiRustCallStatus()
            val result = UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_id(
                it,
                _status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
            result
        }
    )
    }
    
    @Throws(IrohException::class)
    override suspend fun `insertRelay`(`config`: RelayConfig) {
        // The relay configuration is lowered and passed to the native call. The void future means
        // the lift returns Unit, and failures map to IrohException.
        return uniffiRustCallAsync(
            callWithHandle {
                UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_insert_relay(
                    it,
        FfiConverterTypeRelayConfig.lower(`config`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_void(future) },
            // lift function
            { Unit },
            // Error FFI converter
            IrohException.ErrorHandler,
        )
    }
    
    override fun `isClosed`(): Boolean {
            // The native result is lifted through FfiConverterBoolean.
            return FfiConverterBoolean.lift(
        callWithHandle  {
            val _status = UniffiRustCallStatus()
            val result = UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_is_closed(
                it,
                _status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
            result
        }
    )
    }
    
    override suspend fun `online`() {
        // Not declared @Throws, so it uses the null status handler, and the completed void future
        // lifts to Unit.
        return uniffiRustCallAsync(
            callWithHandle {
                UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_online(
                    it,
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_void(future) },
            // lift function
            { Unit },
            // Error FFI converter
            UniffiNullRustCallStatusErrorHandler,
        )
    }
    
    override suspend fun `remoteAddr`(`id`: EndpointId): EndpointAddr? {
        // The id is lowered for the native call, and the rust buffer result is lifted as an
        // optional, so null is a possible answer.
        return uniffiRustCallAsync(
            callWithHandle {
                UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_remote_addr(
                    it,
        FfiConverterTypeEndpointId.lower(`id`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_rust_buffer(future) },
            // lift function
            { FfiConverterOptionalTypeEndpointAddr.lift(it) },
            // Error FFI converter
            UniffiNullRustCallStatusErrorHandler,
        )
    }
    
    @Throws(IrohException::class)
    override suspend fun `removeExternalAddr`(`addr`: kotlin.String): kotlin.Boolean {
        // Uses the i8 future variant because the native result is a byte, which
        // FfiConverterBoolean lifts into the Boolean returned.
        return uniffiRustCallAsync(
            callWithHandle {
                UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_remove_external_addr(
                    it,
        FfiConverterString.lower(`addr`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_i8(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_i8(future, continuation) },
            { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_i8(future) },
            // lift function
            { FfiConverterBoolean.lift(it) },
            // Error FFI converter
            IrohException.ErrorHandler,
        )
    }
    
    @Throws(IrohException::class)
    override suspend fun `removeRelay`(`url`: kotlin.String): kotlin.Boolean {
        // Takes a URL string and returns its Boolean through the same i8 future and
        // FfiConverterBoolean path as removeExternalAddr.
        return uniffiRustCallAsync(
            callWithHandle {
                UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_remove_relay(
                    it,
        FfiConverterString.lower(`url`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_i8(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_i8(future, continuation) },
            { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_i8(future) },
            // lift function
            { FfiConverterBoolean.lift(it) },
            // Error FFI converter
            IrohException.ErrorHandler,
        )
    }
    
    @Throws(IrohException::class)
    override suspend fun `shutdown`() {
        // Calls the native endpoint close function. This is separate from close() and destroy: it
        // does not touch callCounter or wasDestroyed, so this wrapper's handle stays held until
        // destroy or close runs.
        return uniffiRustCallAsync(
            callWithHandle {
                UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_close(
                    it,
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_void(future) },
            // lift function
            { Unit },
            // Error FFI converter
            IrohException.ErrorHandler,
        )
    }
    
    override fun `secretKey`(): SecretKey {
            // The native result is lifted into a SecretKey after the keep-alive count has been
            // released.
            return FfiConverterTypeSecretKey.lift(
        callWithHandle  {
            val _status = UniffiRustCallStatus()
            val result = UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_secret_key(
                it,
                _status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
            result
        }
    )
    }
    
    override fun `setAlpns`(`alpns`: List<ByteArray>) {
            // Returns nothing, so the block's result is discarded. Only the lowered ALPN list is
            // passed, and the status is checked inside the block.
            callWithHandle  {
            val _status = UniffiRustCallStatus()
            UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_set_alpns(
                it,
                FfiConverterSequenceByteArray.lower(`alpns`),
                _status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
            }
    }
    
    override fun `stats`(): Map<kotlin.String, CounterStats> {
            // The native result is lifted as a map from string keys to CounterStats.
            return FfiConverterMapStringTypeCounterStats.lift(
        callWithHandle  {
            val _status = UniffiRustCallStatus()
            val result = UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_stats(
                it,
                _status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
            result
        }
    )
    }
    
    override fun `watchAddr`(`callback`: AddrChangeCallback): WatchHandle {
            // The callback is lowered and handed to native code. The returned value is lifted into
            // a WatchHandle, and the home relay and network change watchers below follow the same
            // pattern.
            return FfiConverterTypeWatchHandle.lift(
        callWithHandle  {
            val _status = UniffiRustCallStatus()
            val result = UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_watch_addr(
                it,
                FfiConverterTypeAddrChangeCallback.lower(`callback`),
                _status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
            result
        }
    )
    }
    
    override fun `watchHomeRelay`(`callback`: HomeRelayCallback): WatchHandle {
            return FfiConverterTypeWatchHandle.lift(
        callWithHandle  {
            val _status = UniffiRustCallStatus()
            val result = UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_watch_home_relay(
                it,
                FfiConverterTypeHomeRelayCallback.lower(`callback`),
                _status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
            result
        }
    )
    }
    
    override fun `watchNetworkChange`(`callback`: NetworkChangeCallback): WatchHandle {
            return FfiConverterTypeWatchHandle.lift(
        callWithHandle  {
            val _status = UniffiRustCallStatus()
            val result = UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_watch_network_change(
                it,
                FfiConverterTypeNetworkChangeCallback.lower(`callback`),
                _status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
            result
        }
    )
    }
    
}
