/*
 * Lets native code call a Kotlin HomeRelayCallback through a table of entry points that register
 * passes to the library. onChange finds the object by handle, turns the relay URL buffer into
 * strings and runs the suspend call in a GlobalScope coroutine. It reports the outcome through the
 * future callback together with uniffiCallbackData. uniffiFree and uniffiClone manage handles in
 * the same converter handle map.
 */
package computer.iroh

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Suppress("UNUSED_PARAMETER", "RedundantSuspendModifier")
public object uniffiCallbackInterfaceHomeRelayCallback {
    /**
     * onChange returns at once; the outcome reaches native code later through
     * uniffiFutureCallback, not through a return value.
     */
    public object onChange : UniffiCallbackInterfaceHomeRelayCallbackMethod0 {
        override fun callback(
            `uniffiHandle`: Long,
            `relayUrls`: RustBuffer.ByValue,
            `uniffiFutureCallback`: UniffiForeignFutureCompleteVoid,
            `uniffiCallbackData`: Long,
            `uniffiOutDroppedCallback`: UniffiForeignFutureDroppedCallbackStruct,
        ) {
            // This relies on the handle not yet having been removed by uniffiFree below.
            val uniffiObj = FfiConverterTypeHomeRelayCallback.handleMap.get(uniffiHandle)
            // Lifting relayUrls inside this lambda puts the conversion within the coroutine's try,
            // so a conversion failure is also sent back as an error status.
            val makeCall = suspend {
                uniffiObj.onChange(
                        FfiConverterSequenceString.lift(`relayUrls`),
                )
            }

            // Success sends a default call status.
            val uniffiHandleSuccess = { _: Unit ->
                val uniffiResult = UniffiForeignFutureResultVoid.UniffiByValue(
                    UniffiRustCallStatus.ByValue(),
                )
                uniffiResult.write()
                uniffiFutureCallback.callback(uniffiCallbackData, uniffiResult)
            }
            val uniffiHandleError = { callStatus: UniffiRustCallStatus.ByValue ->
                uniffiFutureCallback.callback(
                    uniffiCallbackData,
                    UniffiForeignFutureResultVoid.UniffiByValue(callStatus),
                )
            }

            // Runs the call in the background; errors are reported through the call status
            val job = GlobalScope.launch {
                val result = try {
                    makeCall()
                } catch (e: Exception) {
                    // A CallbackException is lowered as a typed error under status 1; any other
                    // exception gets status 2 with its toString text, e.g.
                    // IllegalStateException("x") sends "java.lang.IllegalStateException: x".
                    if (e is CallbackException) {
                        uniffiHandleError(
                            UniffiRustCallStatus.create(1.toByte(), FfiConverterTypeCallbackError.lower(e)),
                        )
                    } else {
                        uniffiHandleError(
                            UniffiRustCallStatus.create(2.toByte(), FfiConverterString.lower(e.toString())),
                        )
                    }
                    // Leaving here stops the error path from also reporting success.
                    return@launch
                }
                uniffiHandleSuccess(result)
            }
            // The job goes into a handle map, and that handle is paired with
            // uniffiForeignFutureDroppedCallbackImpl, so native code can reach this job when it
            // drops the future.
            val uniffiForeignFuture = uniffiForeignFutureHandleMap.insert(job)
            uniffiOutDroppedCallback.uniffiSetValue(
                UniffiForeignFutureDroppedCallbackStruct(
                    uniffiForeignFuture, 
                    uniffiForeignFutureDroppedCallbackImpl,
                )
            )
        }
    }

    
    public object uniffiFree : UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            FfiConverterTypeHomeRelayCallback.handleMap.remove(handle)
        }
    }

    public object uniffiClone : UniffiCallbackInterfaceClone {
        override fun callback(handle: Long): Long {
            return FfiConverterTypeHomeRelayCallback.handleMap.clone(handle)
        }
    }

    /**
     * Entries are free, clone, then onChange, in the order of the struct's constructor.
     */
    internal var vtable = UniffiVTableCallbackInterfaceHomeRelayCallback.UniffiByValue(
        uniffiFree,
        uniffiClone,
        onChange,
    )

    /**
     * Only after this call can native code reach the callbacks above.
     */
    internal fun register(lib: UniffiLib) {
        lib.uniffi_iroh_ffi_fn_init_callback_vtable_homerelaycallback(vtable)
    }
}
