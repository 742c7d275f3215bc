/*
 * Wraps a native send-stream object held by a Long handle and exposes its operations as suspend
 * functions. Each operation runs inside callWithHandle, which raises callCounter and passes a
 * freshly cloned handle to the native method. The native future that comes back is polled,
 * completed and freed by uniffiRustCallAsync, and the result is lifted into a Kotlin type.
 * Lifetime is shared between destroy/close and in-flight calls: whichever brings callCounter to
 * zero runs the cleanable, which is UniffiCleanAction registered with UniffiLib.CLEANER.
 */
package computer.iroh

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import unnamed.Logger2

open class SendStream : Disposable, AutoCloseable, SendStreamInterface
{
    @Suppress("UNUSED_PARAMETER")
    /**
     * @suppress
     */
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        // This constructor takes the handle into ownership; the object is responsible for freeing
        // it later through the registered clean action.
        this.handle = handle
        // UniffiCleanAction is a nested, not inner, class and captures only the handle, so the
        // registered action holds no reference back to this object.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    /**
     * @suppress
     */
    constructor(noHandle: NoHandle) {
        // A handle of 0 marks an object with no native side: uniffiCloneHandle throws for it, and
        // UniffiCleanAction returns without freeing.
        this.handle = 0
        this.cleanable = null
    }

    val handle: Long
    val cleanable: UniffiCleaner.Cleanable?

    private val wasDestroyed = AtomicBoolean(false)
    // Holds 1 for the object's own reference plus one for each call currently inside
    // callWithHandle.
    private val callCounter = AtomicLong(1L)

    // Worked case: one call in flight makes the counter 2; destroy drops it to 1 without cleaning,
    // and that call's finally block drops it to 0 and runs clean.
    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of `1` given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                // Reached only when no call is in flight, so freeing here cannot pull the handle
                // out from under a running call.
                cleanable?.clean()
            }
        }
    }

    @Synchronized
    override fun close() {
        // Repeated close calls reach destroy, but wasDestroyed lets only the first one decrement
        // the counter.
        this.destroy()
    }

    // The counter starts at 1 for this object's own reference, so it reaches 0 only after
    // destroy() and once every in-flight call has returned. A value of 0 means the handle may
    // already be freed. In that case, or at Long.MAX_VALUE, the call is logged and an
    // IllegalStateException is thrown instead of calling block.
    @Suppress("UNCHECKED_CAST")
    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            if (c == 0L) {
                Logger2.fail(this.javaClass.simpleName + " object has already been destroyed")
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            if (c == Long.MAX_VALUE) {
                Logger2.fail(this.javaClass.simpleName + " call counter would overflow")
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the handle being freed concurrently.
        try {
            // The block receives a cloned handle rather than this.handle, and the clone is made
            // while the raised counter keeps the original alive.
            return block(this.uniffiCloneHandle())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                // If destroy ran while this call was active, this decrement is the last one and
                // frees the native object here.
                cleanable?.clean()
            }
        }
    }

        
    
    // Completes through the void future functions and yields Unit; native errors are turned into
    // IrohException by its ErrorHandler.
    @Throws(IrohException::class)
    override suspend fun finish()
        = 
    uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_iroh_ffi_fn_method_sendstream_finish(
                it,
                
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_void(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_void(future,continuation) },
        { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_void(future) },
        // lift function
        { Unit },
            
        // Error FFI converter
        IrohException.ErrorHandler,
        
    )

    
    
    // The result comes back in a Rust buffer and is lifted as a String; the null error handler
    // means no IrohException is declared here.
    override suspend fun id(): kotlin.String
        = 
    uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_iroh_ffi_fn_method_sendstream_id(
                it,
                
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_rust_buffer(future,continuation) },
        { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterString.lift(it) },
            
        // Error FFI converter
        UniffiNullRustCallStatusErrorHandler,
        
    )

    
    // Reads the priority through the i32 future functions and lifts it to an Int.
    @Throws(IrohException::class)
    override suspend fun priority()
        = 
    uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_iroh_ffi_fn_method_sendstream_priority(
                it,
                
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_i32(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_i32(future,continuation) },
        { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_i32(future) },
        // lift function
        { FfiConverterInt.lift(it) },
            
        // Error FFI converter
        IrohException.ErrorHandler,
        
    )

    
    // errorCode is lowered from ULong before the call; completion yields Unit, with failures
    // mapped to IrohException.
    @Throws(IrohException::class)
    override suspend fun reset(errorCode: kotlin.ULong)
        = 
    uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_iroh_ffi_fn_method_sendstream_reset(
                it,
                FfiConverterULong.lower(errorCode),
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_void(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_void(future,continuation) },
        { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_void(future) },
        // lift function
        { Unit },
            
        // Error FFI converter
        IrohException.ErrorHandler,
        
    )

    
    // Lowers p with the Int converter and waits for the void future, so it returns only after the
    // native call completes.
    @Throws(IrohException::class)
    override suspend fun setPriority(p: kotlin.Int)
        = 
    uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_iroh_ffi_fn_method_sendstream_set_priority(
                it,
                FfiConverterInt.lower(p),
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_void(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_void(future,continuation) },
        { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_void(future) },
        // lift function
        { Unit },
            
        // Error FFI converter
        IrohException.ErrorHandler,
        
    )

    
    // The Rust buffer result is lifted as an optional ULong, so callers must handle a null value.
    @Throws(IrohException::class)
    override suspend fun stopped()
        = 
    uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_iroh_ffi_fn_method_sendstream_stopped(
                it,
                
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_rust_buffer(future,continuation) },
        { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterOptionalULong.lift(it) },
            
        // Error FFI converter
        IrohException.ErrorHandler,
        
    )

    
    // Unlike writeAll, this returns the native u64 result as a ULong, which the caller needs to
    // inspect.
    @Throws(IrohException::class)
    override suspend fun write(buf: kotlin.ByteArray)
        = 
    uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_iroh_ffi_fn_method_sendstream_write(
                it,
                FfiConverterByteArray.lower(buf),
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_u64(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_u64(future,continuation) },
        { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_u64(future) },
        // lift function
        { FfiConverterULong.lift(it) },
            
        // Error FFI converter
        IrohException.ErrorHandler,
        
    )

    
    // Same lowering of buf as write, but completes through the void future and returns Unit.
    @Throws(IrohException::class)
    override suspend fun writeAll(buf: kotlin.ByteArray)
        = 
    uniffiRustCallAsync(
        callWithHandle {
            UniffiLib.uniffi_iroh_ffi_fn_method_sendstream_write_all(
                it,
                FfiConverterByteArray.lower(buf),
            )
        },
        { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_void(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_void(future,continuation) },
        { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_void(future) },
        // lift function
        { Unit },
            
        // Error FFI converter
        IrohException.ErrorHandler,
        
    )

    

    // Each call asks the native side for a new handle to the same object; callWithHandle passes
    // that new handle to the native method.
    fun uniffiCloneHandle(): Long {
        if (handle == 0.toLong()) {
            // Guards objects built with NoHandle, whose handle 0 has no native object to clone.
            throw InternalException("uniffiCloneHandle() called on NoHandle object");
        }
        
        val status = UniffiRustCallStatus()
        val clonedHandle = UniffiLib.uniffi_iroh_ffi_fn_clone_sendstream(handle, status)
        // Turns a failed clone into an exception before the returned value can be used as a
        // handle.
        uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        return clonedHandle
    }

    // Runnable handed to UniffiLib.CLEANER; it frees the native object behind the handle when the
    // cleanable is cleaned.
    class UniffiCleanAction(private val handle: Long) : Runnable {
        override fun run() {
            if (handle == 0.toLong()) {
                // Fake object created with `NoHandle`, don't free it.
                return
            }
            val status = UniffiRustCallStatus()
            UniffiLib.uniffi_iroh_ffi_fn_free_sendstream(handle, status)
            // A failure reported while freeing is raised as an exception from run, after the free
            // call has been made.
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
            
        }
    }

    
    companion object
}
