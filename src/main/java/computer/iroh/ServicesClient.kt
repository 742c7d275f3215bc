package computer.iroh

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

open class ServicesClient : Disposable, AutoCloseable, ServicesClientInterface {

    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        // The action keeps only the handle, so registering it does not keep this object reachable.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    // This constructor can be used to instantiate a fake object. Any
    // attempt to actually use an object constructed this way will fail as there is no
    // connected Rust object.
    @Suppress("UNUSED_PARAMETER")
    constructor(noHandle: NoHandle) {
        // Handle 0 marks a fake object: uniffiCloneHandle rejects it and UniffiCleanAction skips
        // freeing it.
        this.handle = 0L
        this.cleanable = null
    }

    val handle: Long
    val cleanable: UniffiCleaner.Cleanable?

    private val wasDestroyed = AtomicBoolean(false)
    /**
     * Starts at 1 for the reference owned until destroy(). Each in-progress callWithHandle adds 1,
     * and whichever decrement reaches 0 runs the cleanable. So destroying during a call defers the
     * free until that call's finally block.
     */
    private val callCounter = AtomicLong(1L)

    fun uniffiCloneHandle(): Long {
        if (handle == 0L) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object");
        }
        val status = UniffiRustCallStatus()
        val clonedHandle = UniffiLib.uniffi_iroh_ffi_fn_clone_servicesclient(handle, status)
        uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        return clonedHandle
    }

    @Synchronized
    override fun close() {
        this.destroy()
    }

    /**
     * compareAndSet makes repeat calls no-ops, so the initial count of 1 is released at most once.
     */
    override fun destroy() {
        // Only allow a single call to this method.
        // TODO: maybe we should log a warning if called more than once?
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    /**
     * Runs block with a cloned handle while the counter is held above zero. Throws
     * IllegalStateException once the counter has reached 0, that is, after destroy() and every
     * pending call have finished.
     */
    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            if (c == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            // Incrementing past Long.MAX_VALUE would wrap to a negative count and break the zero
            // test.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the handle being freed concurrently.
        try {
            // Each call receives its own clone rather than the stored handle. On a NoHandle object
            // uniffiCloneHandle throws, and the finally block still restores the count.
            return block(this.uniffiCloneHandle())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                // For the async methods below, block only creates the future, so this decrement
                // happens before the future is polled.
                cleanable?.clean()
            }
        }
    }

    // Use a static inner class instead of a closure so as not to accidentally
    // capture `this` as part of the cleanable's action.
    class UniffiCleanAction(private val handle: Long) : Runnable {
        override fun run() {
            if (handle == 0L) {
                // Fake object created with `NoHandle`, don't try to free.
                return
            }
            val status = UniffiRustCallStatus()
            UniffiLib.uniffi_iroh_ffi_fn_free_servicesclient(handle, status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        }
    }

    @Throws(IrohException::class)
    
    override suspend fun name(): String? {
        // The lift turns the returned buffer into String?, so null is a valid result, not an
        // error.
        return uniffiRustCallAsync(
            callWithHandle {
                
                UniffiLib.uniffi_iroh_ffi_fn_method_servicesclient_name(
                    it,
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_rust_buffer(future) },
            // lift function
            { FfiConverterOptionalString.lift(it) },
            // Error FFI converter
            IrohException.ErrorHandler,
        )
    }
    @Throws(IrohException::class)
    
    override suspend fun ping() = 
        uniffiRustCallAsync(
            callWithHandle {
                
                UniffiLib.uniffi_iroh_ffi_fn_method_servicesclient_ping(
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


    
    @Throws(IrohException::class)
    override suspend fun pushMetrics() = 
        uniffiRustCallAsync(
            callWithHandle {
                
                UniffiLib.uniffi_iroh_ffi_fn_method_servicesclient_push_metrics(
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


    
    
    
    @Throws(IrohException::class)
    
    override suspend fun setName(`name`: String) = 
        uniffiRustCallAsync(
            callWithHandle {
                
                UniffiLib.uniffi_iroh_ffi_fn_method_servicesclient_set_name(
                    it,
                    FfiConverterString.lower(`name`),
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


    @Throws(IrohException::class)
    
    
    override suspend fun submitNetworkDiagnostics(`send`: Boolean): DiagnosticsSummary {
        return uniffiRustCallAsync(
            callWithHandle {
                
                UniffiLib.uniffi_iroh_ffi_fn_method_servicesclient_submit_network_diagnostics(
                    it,
                    FfiConverterBoolean.lower(`send`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_rust_buffer(future) },
            // lift function
            { FfiConverterTypeDiagnosticsSummary.lift(it) },
            // Error FFI converter
            IrohException.ErrorHandler,
        )
    }



    
    companion object {

    
        @Throws(IrohException::class)
        suspend fun create(`endpoint`: Endpoint, `options`: ServicesOptions): ServicesClient {
            // The constructor yields a u64 handle, which is lifted into a new ServicesClient.
            // Endpoint and options are lowered before the future is created.
            return uniffiRustCallAsync(
                UniffiLib.uniffi_iroh_ffi_fn_constructor_servicesclient_create(
                    FfiConverterTypeEndpoint.lower(`endpoint`),FfiConverterTypeServicesOptions.lower(`options`),),
                { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_u64(future, callback, continuation) },
                { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_u64(future, continuation) },
                { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_u64(future) },
                // lift function
                { FfiConverterTypeServicesClient.lift(it) },
                // Error FFI converter
                IrohException.ErrorHandler,
            )
        }
    }
}
