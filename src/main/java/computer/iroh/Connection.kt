package computer.iroh

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * A QUIC connection with a remote peer.
 *
 * QUIC connections multiplex streams: they can contain multiple bidirectional and
 * unidirectional streams that are independent but share the connection's bandwidth
 * and are encrypted together.
 */
open class Connection : Disposable, AutoCloseable, ConnectionInterface {

    /**
     * Makes destroy() subtract only once. A second destroy() or close() cannot release a reference
     * that a call in progress is still holding.
     */
    private val wasDestroyed = AtomicBoolean(false)
    /**
     * Starts at 1 for the reference held since creation, and every call adds 1 while it runs. The
     * object is freed when the count reaches 0. For example, two overlapping calls raise it from 1
     * to 3, destroy() lowers it to 2, and the second call to finish lowers it to 0 and triggers
     * the free.
     */
    private val callCounter = AtomicLong(1L)

    val handle: Long
    val cleanable: UniffiCleaner.Cleanable?

    @Suppress("UNUSED_PARAMETER")
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        // If close() or destroy() is never called, the cleaner can still free the Rust object once
        // this object is unreachable. The cleaner runs the same action that clean() runs on the
        // explicit path.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    /**
     * Creates an object without a Rust counterpart; it is never freed.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(noHandle: NoHandle) {
        // With no cleanable, destroy() frees nothing. However, it still drops the counter to 0,
        // and later calls then fail with IllegalStateException instead of InternalException.
        this.handle = 0L
        this.cleanable = null
    }

    override fun destroy() {
        // Only the first call releases the reference held since creation.
        if (this.wasDestroyed.compareAndSet(false, true) && this.callCounter.decrementAndGet() == 0L) {
            // The cleanable is null for NoHandle objects, so for them this step does nothing.
            cleanable?.clean()
        }
    }

    @Synchronized
    override fun close() {
        // This only releases this object's reference. Closing the QUIC connection with an error
        // code and reason is done by close(errorCode, reason).
        this.destroy()
    }

    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Keep the object alive during the call: the counter is only raised while it
        // is non-zero, retrying on concurrent updates.
        do {
            val count = this.callCounter.get()
            if (count == 0L) {
                // The count reaches 0 only after destroy() has run and every call has finished.
                // From then on, every method throws here.
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            // Refuses to increment past Long.MAX_VALUE, so the count can never wrap to a negative
            // value that would look like a live object.
            if (count == Long.MAX_VALUE) {
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
        } while (!this.callCounter.compareAndSet(count, count + 1L))
        try {
            // The block receives a handle from uniffiCloneHandle(), never the stored handle. Its
            // result is returned only after the counter has been lowered again.
            return block(this.uniffiCloneHandle())
        } finally {
            // If destroy() ran while this call was in progress, the count reaches 0 here rather
            // than in destroy(). The last call to finish then frees the object.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    fun uniffiCloneHandle(): Long {
        // A NoHandle object has no Rust counterpart, so every method routed through callWithHandle
        // fails here with InternalException. The finally block in callWithHandle still restores
        // the counter.
        if (handle == 0L) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object")
        }
        val _status = UniffiRustCallStatus()
        val result = UniffiLib.uniffi_iroh_ffi_fn_clone_connection(handle, _status)
        // The status must be checked before the result is used, because on failure the returned
        // value is not a valid handle.
        uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
        return result
    }

    /**
     * Accepts the next incoming bidirectional stream.
     */
    @Throws(IrohException::class)
    @Suppress("UNCHECKED_CAST")
    override suspend fun acceptBi(): BiStream =
        uniffiRustCallAsync(
        callWithHandle {
            // Only the creation of the future runs inside callWithHandle. The counter is lowered
            // before the future is polled, so the awaited work holds the cloned handle rather than
            // this object's count.
            UniffiLib.uniffi_iroh_ffi_fn_method_connection_accept_bi(
                    it,
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_u64(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_u64(future, continuation) },
        { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_u64(future) },
        // lift function
        { FfiConverterTypeBiStream.lift(it) },
        // Error FFI converter
        IrohException.ErrorHandler,
    )

    /**
     * Accepts the next incoming unidirectional stream.
     */
    @Throws(IrohException::class)
    @Suppress("UNCHECKED_CAST")
    override suspend fun acceptUni(): RecvStream =
        uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_iroh_ffi_fn_method_connection_accept_uni(
                    it,
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_u64(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_u64(future, continuation) },
        { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_u64(future) },
        // lift function
        { FfiConverterTypeRecvStream.lift(it) },
        // Error FFI converter
        IrohException.ErrorHandler,
    )

    /**
     * Returns the ALPN of this connection.
     */
    override fun alpn(): ByteArray =
        FfiConverterByteArray.lift(
        callWithHandle {
            val _status = UniffiRustCallStatus()
            // The buffer is lifted into a ByteArray only after callWithHandle has returned and the
            // counter has been lowered.
            val result = UniffiLib.uniffi_iroh_ffi_fn_method_connection_alpn(
                it,
                _status
            )
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
            result
        }
    )

    /**
     * Closes the connection immediately.
     */
    @Throws(IrohException::class)
    override fun close(errorCode: Long, reason: ByteArray) =
        
    callWithHandle {
        val _status = UniffiRustCallStatus()
        UniffiLib.uniffi_iroh_ffi_fn_method_connection_close(
            it,
            FfiConverterLong.lower(errorCode),
            FfiConverterByteArray.lower(reason),
            _status,
        )
        // Uses IrohException.ErrorHandler, so a failure reported by Rust is thrown as
        // IrohException. The query methods use the null handler instead.
        uniffiCheckCallStatus(IrohException.ErrorHandler, _status)
    }

    /**
     * Returns the reason if the connection was closed.
     */
    override fun closeReason(): kotlin.String? =
        FfiConverterOptionalString.lift(
        callWithHandle {
            val _status = UniffiRustCallStatus()
            val result = UniffiLib.uniffi_iroh_ffi_fn_method_connection_close_reason(
                it,
                _status
            )
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
            result
        }
    )

    /**
     * Returns a future that resolves when the connection is closed.
     *
     * Returns the reason as a string.
     */
    override suspend fun closed(): kotlin.String =
        callWithHandle {
            UniffiLib.uniffi_iroh_ffi_fn_method_connection_closed(
                it,
            
            )
        }.let {
            // The future is created first under callWithHandle and only then awaited. Errors use
            // the null handler, so this method declares no IrohException.
            uniffiRustCallAsync(
                it,
                { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
                { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_rust_buffer(future, continuation) },
                { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_rust_buffer(future) },
                { FfiConverterString.lift(it) },
                
                UniffiNullRustCallStatusErrorHandler,
            )
        }

    /**
     * Returns the space available in the datagram send buffer.
     */
    override fun `datagramSendBufferSpace`(): ULong =
        FfiConverterULong.lift(
        callWithHandle {
            val _status = UniffiRustCallStatus()
            val result = UniffiLib.uniffi_iroh_ffi_fn_method_connection_datagram_send_buffer_space(
                it,
                _status
            )
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
            result
        }
    )

    /**
     * Returns the maximum size for application datagrams.
     */
    override fun `maxDatagramSize`(): ULong? {
        return FfiConverterOptionalULong.lift(
            callWithHandle {
                val _status = UniffiRustCallStatus()
                val result = UniffiLib.uniffi_iroh_ffi_fn_method_connection_max_datagram_size(
                    it,
                    _status
                )
                uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
                result
            }
        )
    }

    /**
     * Initiates a new outgoing bidirectional stream.
     *
     * Errors if the client's QUIC implementation forbids it, typically because too many are
     * already open or the maximum number has been reached. Applications will often want to wait
     * unless they rely on serialized processing
     */
    @Throws(IrohException::class)
    @Suppress("UNCHECKED_CAST")
    override suspend fun openBi(): BiStream =
        uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_iroh_ffi_fn_method_connection_open_bi(
                    it,
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_u64(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_u64(future, continuation) },
        { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_u64(future) },
        // lift function
        { FfiConverterTypeBiStream.lift(it) },
        // Error FFI converter
        IrohException.ErrorHandler,
    )

    /**
     * Open a new outgoing unidirectional stream.
     */
    @Throws(IrohException::class)
    @Suppress("UNCHECKED_CAST")
    override suspend fun openUni(): SendStream =
        uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_iroh_ffi_fn_method_connection_open_uni(
                    it,
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_u64(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_u64(future, continuation) },
        { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_u64(future) },
        // lift function
        { FfiConverterTypeSendStream.lift(it) },
        // Error FFI converter
        IrohException.ErrorHandler,
    )

    /**
     * Returns paths on this connection.
     */
    override fun paths(): kotlin.collections.List<PathSnapshot> =
        
    FfiConverterSequenceTypePathSnapshot.lift(
    callWithHandle {
        val _status = UniffiRustCallStatus()
        val result = UniffiLib.uniffi_iroh_ffi_fn_method_connection_paths(
            it,
            _status
        )
        uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
        result
    }
)
    

    /**
     * Reads an application datagram from the peer.
     */
    @Throws(IrohException::class)
    @Suppress("UNCHECKED_CAST")
    override suspend fun readDatagram(): ByteArray =
        uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_iroh_ffi_fn_method_connection_read_datagram(
                    it,
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterByteArray.lift(it) },
        // Error FFI converter
        IrohException.ErrorHandler,
    )

    override fun remoteId(): EndpointId =
        
    FfiConverterTypeEndpointId.lift(
    callWithHandle {
        val _status = UniffiRustCallStatus()
        val result = UniffiLib.uniffi_iroh_ffi_fn_method_connection_remote_id(
            it,
            _status
        )
        uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
        result
    }
)
    

    /**
     * Returns the connection's RTT, if available.
     */
    override fun rtt(): ULong? =
        
    FfiConverterOptionalULong.lift(
    callWithHandle {
        val _status = UniffiRustCallStatus()
        val result = UniffiLib.uniffi_iroh_ffi_fn_method_connection_rtt(
            it,
            _status
        )
        uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
        result
    }
)
    

    /**
     * Sends an application datagram to the peer.
     */
    @Throws(IrohException::class)
    override fun sendDatagram(`data`: ByteArray) =
        
    callWithHandle {
        val _status = UniffiRustCallStatus()
        UniffiLib.uniffi_iroh_ffi_fn_method_connection_send_datagram(
            it,
            FfiConverterByteArray.lower(`data`),
            _status,
        )
        // The send either succeeds or throws at once. sendDatagramWait is the variant that
        // suspends until the datagram can be queued.
        uniffiCheckCallStatus(IrohException.ErrorHandler, _status)
    }
    

    /**
     * Waits until the datagram can be queued and then sends it.
     */
    @Throws(IrohException::class)
    @Suppress("UNCHECKED_CAST")
    override suspend fun sendDatagramWait(`data`: ByteArray) =
        uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_iroh_ffi_fn_method_connection_send_datagram_wait(
                    it,
                FfiConverterByteArray.lower(`data`)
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

    /**
     * Sets the count of bidirectional streams the peer is allowed to open.
     */
    @Throws(IrohException::class)
    override fun setMaxConcurrentBiStreams(count: ULong) =
        
    callWithHandle {
        val _status = UniffiRustCallStatus()
        UniffiLib.uniffi_iroh_ffi_fn_method_connection_set_max_concurrent_bi_streams(
            it,
            FfiConverterULong.lower(count),
            _status,
        )
        uniffiCheckCallStatus(IrohException.ErrorHandler, _status)
    }
    

    /**
     * Sets the count of unidirectional streams the peer is allowed to open.
     */
    @Throws(IrohException::class)
    override fun setMaxConcurrentUniStreams(count: ULong) =
        
    callWithHandle {
        val _status = UniffiRustCallStatus()
        UniffiLib.uniffi_iroh_ffi_fn_method_connection_set_max_concurrent_uni_streams(
            it,
            FfiConverterULong.lower(count),
            _status,
        )
        uniffiCheckCallStatus(IrohException.ErrorHandler, _status)
    }
    

    /**
     * Sets the limit on bytes a peer stream may buffer ahead of application reads.
     */
    @Throws(IrohException::class)
    override fun setReceiveWindow(count: ULong) =
        
    callWithHandle {
        val _status = UniffiRustCallStatus()
        UniffiLib.uniffi_iroh_ffi_fn_method_connection_set_receive_window(
            it,
            FfiConverterULong.lower(count),
            _status,
        )
        uniffiCheckCallStatus(IrohException.ErrorHandler, _status)
    }
    

    /**
     * Returns whether this connection is client-side or server-side.
     */
    override fun side(): Side =
        
    FfiConverterTypeSide.lift(
    callWithHandle {
        val _status = UniffiRustCallStatus()
        val result = UniffiLib.uniffi_iroh_ffi_fn_method_connection_side(
            it,
            _status
        )
        uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
        result
    }
)
    

    /**
     * Returns a stable identifier for this connection.
     */
    override fun stableId(): ULong =
        
    FfiConverterULong.lift(
    callWithHandle {
        val _status = UniffiRustCallStatus()
        val result = UniffiLib.uniffi_iroh_ffi_fn_method_connection_stable_id(
            it,
            _status
        )
        uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
        result
    }
)
    

    /**
     * Returns connection statistics.
     */
    override fun stats(): ConnectionStats =
        
    FfiConverterTypeConnectionStats.lift(
    callWithHandle {
        val _status = UniffiRustCallStatus()
        val result = UniffiLib.uniffi_iroh_ffi_fn_method_connection_stats(
            it,
            _status
        )
        uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
        result
    }
)
    

    /**
     * Subscribe to path events.
     */
    override fun watchPathEvents(callback: PathEventCallback): WatchHandle =
        
    FfiConverterTypeWatchHandle.lift(
    callWithHandle {
        val _status = UniffiRustCallStatus()
        val result = UniffiLib.uniffi_iroh_ffi_fn_method_connection_watch_path_events(
            it,
            FfiConverterTypePathEventCallback.lower(callback),
            _status
        )
        uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
        result
    }
)
    

    /**
     * Subscribe to all current and future paths on this connection.
     */
    override fun watchPaths(callback: PathChangeCallback): WatchHandle =
        
    FfiConverterTypeWatchHandle.lift(
    callWithHandle {
        val _status = UniffiRustCallStatus()
        val result = UniffiLib.uniffi_iroh_ffi_fn_method_connection_watch_paths(
            it,
            FfiConverterTypePathChangeCallback.lower(callback),
            _status
        )
        uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
        result
    }
)
    

    // Holds only the handle, not the object, so the cleaner can still collect it.
    class UniffiCleanAction(private val handle: Long) : Runnable {
        override fun run() {
            // A zero handle has no Rust counterpart, so there is nothing to free.
            if (handle == 0L) {
                return
            }
            val _status = UniffiRustCallStatus()
            UniffiLib.uniffi_iroh_ffi_fn_free_connection(handle, _status)
            // This runs from clean() or from the cleaner, so a failure surfaces in whichever of
            // those triggered it.
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
        }
    }

    
    companion object
    
}
