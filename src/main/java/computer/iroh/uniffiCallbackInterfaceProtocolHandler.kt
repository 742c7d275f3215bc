/*
 * Connects a Kotlin protocol handler to Rust through a table of callbacks. register gives the
 * vtable to the native library, and only then can Rust reach the callbacks. Rust calls free and
 * clone to manage handles in FfiConverterTypeProtocolHandler.handleMap, and calls accept or
 * shutdown to run the handler's suspend methods. Each of those two launches a coroutine, completes
 * Rust's future callback once with success or an error status, and stores the job in
 * uniffiForeignFutureHandleMap. It then writes the job's handle into the out struct.
 */
package computer.iroh

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// The ForeignCallback that is passed to Rust.
object uniffiCallbackInterfaceProtocolHandler {
    /**
     * Reads the vtable field and passes it to the native init function.
     */
    internal fun register(lib: UniffiLib) {
        lib.uniffi_iroh_ffi_fn_init_callback_vtable_protocolhandler(vtable)
    }

    /**
     * The entries are positional constructor arguments, so their order decides which Kotlin object
     * answers each slot Rust calls.
     */
    internal var vtable = UniffiVTableCallbackInterfaceProtocolHandler.UniffiByValue(
        uniffiFree,
        uniffiClone,
        `accept`,
        `shutdown`,
    )

    internal object uniffiFree: UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            // Removing the entry for this handle stops the map from holding the handler object
            // under it.
            FfiConverterTypeProtocolHandler.handleMap.remove(handle)
        }
    }

    internal object uniffiClone: UniffiCallbackInterfaceClone {
        override fun callback(handle: Long): Long {
            // Returns a new handle for the same object, which Rust later frees through uniffiFree.
            return FfiConverterTypeProtocolHandler.handleMap.clone(handle)
        }
    }

    internal object `accept`: UniffiCallbackInterfaceProtocolHandlerMethod0 {
        override fun callback(
            `uniffiHandle`: Long,
            `conn`: Long,
            `uniffiFutureCallback`: UniffiForeignFutureCompleteVoid,
            `uniffiCallbackData`: Long,
            `uniffiOutDroppedCallback`: UniffiForeignFutureDroppedCallbackStruct,
        )  {
            // The lookup runs on the calling thread, before the coroutine starts.
            val uniffiObj = FfiConverterTypeProtocolHandler.handleMap.get(uniffiHandle)
            // The conn handle is lifted into a Connection only when the coroutine runs. Returning
            // Unit fits the Void result type.
            val makeCall = suspend { ->
                uniffiObj.`accept`(FfiConverterTypeConnection.lift(`conn`), )
                Unit
            }
            
            // A default call status marks success. write() copies the struct's fields to native
            // memory before Rust reads it.
            val uniffiHandleSuccess = { returnValue: kotlin.Unit  ->
                val uniffiResult =
                    UniffiForeignFutureResultVoid.UniffiByValue(
                        UniffiRustCallStatus.ByValue(),
                     )
                uniffiResult.write()
                uniffiFutureCallback.callback(
                    uniffiCallbackData,
                    uniffiResult,
                )
            }
            // The status it is given, code 1 or 2, goes to the same completion callback.
            val uniffiHandleError = { callStatus: UniffiRustCallStatus.ByValue ->
                val uniffiResult =
                    UniffiForeignFutureResultVoid.UniffiByValue(
                        callStatus,
                     )
                uniffiFutureCallback.callback(
                    uniffiCallbackData,
                    uniffiResult,
                )
            }
            // Run the handler call as a coroutine and hand the job's handle back to Rust.
            val job = GlobalScope.launch {
                val returnValue = try {
                    makeCall()
                } catch (e: kotlin.Exception) {
                    // A CallbackException is lowered with the error converter under code 1. Any
                    // other exception becomes code 2 with its toString() text;
                    // IllegalStateException("x") gives "java.lang.IllegalStateException: x".
                    if (e is CallbackException) {
                        uniffiHandleError(
                            UniffiRustCallStatus.create(1.toByte(), FfiConverterTypeCallbackError.lower(e))
                        )
                    } else {
                        uniffiHandleError(
                            UniffiRustCallStatus.create(2.toByte(), FfiConverterString.lower(e.toString()))
                        )
                    }
                    // Leaving here skips uniffiHandleSuccess, so the callback fires exactly once
                    // per call.
                    return@launch
                }
                uniffiHandleSuccess(returnValue)
            }
            // The returned handle, not the job itself, is what crosses into Rust, paired with
            // uniffiForeignFutureDroppedCallbackImpl.
            val uniffiForeignFutureHandle = uniffiForeignFutureHandleMap.insert(job)
            uniffiOutDroppedCallback.uniffiSetValue(
                UniffiForeignFutureDroppedCallbackStruct(uniffiForeignFutureHandle, uniffiForeignFutureDroppedCallbackImpl)
            )
        }
          
    }


    internal object `shutdown`: UniffiCallbackInterfaceProtocolHandlerMethod1 {
        override fun callback(
            `uniffiHandle`: Long,
            `uniffiFutureCallback`: UniffiForeignFutureCompleteVoid,
            `uniffiCallbackData`: Long,
            `uniffiOutDroppedCallback`: UniffiForeignFutureDroppedCallbackStruct,
        )  {
            // Same flow as accept, but with no argument to lift.
            val uniffiObj = FfiConverterTypeProtocolHandler.handleMap.get(uniffiHandle)
            val makeCall = suspend { ->
                uniffiObj.`shutdown`()
                Unit
            }
            
            val uniffiHandleSuccess = { returnValue: kotlin.Unit  ->
                val uniffiResult =
                    UniffiForeignFutureResultVoid.UniffiByValue(
                        UniffiRustCallStatus.ByValue(),
                     )
                uniffiResult.write()
                uniffiFutureCallback.callback(
                    uniffiCallbackData,
                    uniffiResult,
                )
            }
            val uniffiHandleError = { callStatus: UniffiRustCallStatus.ByValue ->
                val uniffiResult =
                    UniffiForeignFutureResultVoid.UniffiByValue(
                        callStatus,
                     )
                uniffiFutureCallback.callback(
                    uniffiCallbackData,
                    uniffiResult,
                )
            }
            // Run the handler call as a coroutine and hand the job's handle back to Rust.
            val job = GlobalScope.launch {
                val returnValue = try {
                    makeCall()
                } catch (e: kotlin.Exception) {
                    // Unlike accept, every exception here, CallbackException included, is reported
                    // as code 2 with its string form.
                    uniffiHandleError(
                        UniffiRustCallStatus.create(2.toByte(), FfiConverterString.lower(e.toString()))
                    )
                    return@launch
                }
                uniffiHandleSuccess(returnValue)
            }
            // Same job registration as in accept. The handle reaches Rust only through the out
            // struct.
            val uniffiForeignFutureHandle = uniffiForeignFutureHandleMap.insert(job)
            uniffiOutDroppedCallback.uniffiSetValue(
                UniffiForeignFutureDroppedCallbackStruct(uniffiForeignFutureHandle, uniffiForeignFutureDroppedCallbackImpl)
            )
        }
          
    }

    
}
