/*
 * Routes native calls into a Kotlin NetworkChangeCallback, following the same pattern as the relay
 * callback but with no arguments to lift. The object is looked up by handle and its suspend
 * onChange runs in a background coroutine. The success or error status is then passed, together
 * with uniffiCallbackData, to the completion callback supplied by native code.
 */
package computer.iroh

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Suppress("UNUSED_PARAMETER", "RedundantSuspendModifier")
public object uniffiCallbackInterfaceNetworkChangeCallback {
    /**
     * Non-blocking: the caller gets its answer through uniffiFutureCallback once the coroutine
     * finishes.
     */
    public object onChange : UniffiCallbackInterfaceNetworkChangeCallbackMethod0 {
        override fun callback(
            `uniffiHandle`: Long,
            `uniffiFutureCallback`: UniffiForeignFutureCompleteVoid,
            `uniffiCallbackData`: Long,
            `uniffiOutDroppedCallback`: UniffiForeignFutureDroppedCallbackStruct,
        ) {
            // The lookup happens on the calling thread, before the coroutine starts, so it fails
            // outside the try below.
            val uniffiObj = FfiConverterTypeNetworkChangeCallback.handleMap.get(uniffiHandle)
            val makeCall = suspend {
                uniffiObj.onChange(
                )
            }

            // A default status marks success; no value is carried because the method returns Unit.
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
                    // Typed CallbackException errors go out as status 1; any other exception is
                    // flattened to its string under status 2.
                    if (e is CallbackException) {
                        uniffiHandleError(
                            UniffiRustCallStatus.create(1.toByte(), FfiConverterTypeCallbackError.lower(e)),
                        )
                    } else {
                        uniffiHandleError(
                            UniffiRustCallStatus.create(2.toByte(), FfiConverterString.lower(e.toString())),
                        )
                    }
                    return@launch
                }
                uniffiHandleSuccess(result)
            }
            // The stored job handle is written into the out struct so native code keeps a
            // reference to this running call.
            val uniffiForeignFuture = uniffiForeignFutureHandleMap.insert(job)
            uniffiOutDroppedCallback.uniffiSetValue(
                UniffiForeignFutureDroppedCallbackStruct(
                    uniffiForeignFuture, 
                    uniffiForeignFutureDroppedCallbackImpl,
                )
            )
        }
    }

    
    /**
     * Removes the entry when native code releases the handle.
     */
    public object uniffiFree : UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            FfiConverterTypeNetworkChangeCallback.handleMap.remove(handle)
        }
    }

    /**
     * Gives native code a further handle from the same map.
     */
    public object uniffiClone : UniffiCallbackInterfaceClone {
        override fun callback(handle: Long): Long {
            return FfiConverterTypeNetworkChangeCallback.handleMap.clone(handle)
        }
    }

    internal var vtable = UniffiVTableCallbackInterfaceNetworkChangeCallback.UniffiByValue(
        uniffiFree,
        uniffiClone,
        onChange,
    )

    /**
     * Installs the vtable in the native library; before this, native code has no route to these
     * callbacks.
     */
    internal fun register(lib: UniffiLib) {
        lib.uniffi_iroh_ffi_fn_init_callback_vtable_networkchangecallback(vtable)
    }
}
