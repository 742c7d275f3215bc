/*
 * Connects Rust's path event callback interface to a Kotlin object stored in
 * FfiConverterTypePathEventCallback.handleMap. After register passes the vtable to the library,
 * Rust uses uniffiFree and uniffiClone to manage handles and onEvent to deliver events. onEvent
 * finds the object for the handle, decodes the buffer into a PathEvent inside a launched
 * coroutine, calls the object's onEvent, and completes the Rust future with either a success
 * status or an error status.
 */
package computer.iroh

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal object uniffiCallbackInterfacePathEventCallback {
    /**
     * Stored in a field of this singleton, so the struct given to Rust by register stays
     * reachable.
     */
    internal var vtable =
        UniffiVTableCallbackInterfacePathEventCallback.UniffiByValue(
            uniffiFree,
            uniffiClone,
            onEvent,
        )

    // Registers the foreign callback with the Rust side.
    internal fun register(lib: UniffiLib) {
        lib.uniffi_iroh_ffi_fn_init_callback_vtable_patheventcallback(vtable)
    }

    internal object uniffiFree : UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            // Drops the map entry for this handle, releasing the map's reference to the Kotlin
            // object.
            FfiConverterTypePathEventCallback.handleMap.remove(handle)
        }
    }

    internal object uniffiClone : UniffiCallbackInterfaceClone {
        override fun callback(handle: Long): Long {
            // The map returns a new Long for a clone of the entry, and that Long is handed back to
            // Rust.
            return FfiConverterTypePathEventCallback.handleMap.clone(handle)
        }
    }

    internal object onEvent : UniffiCallbackInterfacePathEventCallbackMethod0 {
        override fun callback(
            `uniffiHandle`: Long,
            `event`: RustBuffer.ByValue,
            `uniffiFutureCallback`: UniffiForeignFutureCompleteVoid,
            `uniffiCallbackData`: Long,
            `uniffiOutDroppedCallback`: UniffiForeignFutureDroppedCallbackStruct,
        ) {
            val uniffiObj = FfiConverterTypePathEventCallback.handleMap.get(uniffiHandle)
            // The event buffer is lifted inside the suspend lambda, so decoding runs in the
            // coroutine together with the user's handler.
            val makeCall = suspend { ->
                uniffiObj.onEvent(
                    FfiConverterTypePathEvent.lift(event),
                )
            }
            // The result struct is written to native memory before the callback so Rust sees the
            // default status.
            val handleSuccess = { _: Unit ->
                val uniffiForeignFuture = UniffiForeignFutureResultVoid.UniffiByValue(UniffiRustCallStatus.ByValue())
                uniffiForeignFuture.write()
                `uniffiFutureCallback`.callback(`uniffiCallbackData`, uniffiForeignFuture)
            }
            val handleError = { callStatus: UniffiRustCallStatus.ByValue ->
                `uniffiFutureCallback`.callback(`uniffiCallbackData`, UniffiForeignFutureResultVoid.UniffiByValue(callStatus))
            }
            val job =
                GlobalScope.launch {
                    val result =
                        try {
                            makeCall()
                        } catch (e: Exception) {
                            // Status 1 carries a lowered CallbackError, status 2 an unexpected error message
                            if (e is CallbackException) {
                                handleError(
                                    UniffiRustCallStatus.create(
                                        1.toByte(),
                                        FfiConverterTypeCallbackError.lower(e),
                                    ),
                                )
                            } else {
                                // Any other exception, such as an IllegalStateException, is
                                // reported by its toString text, which includes the class name.
                                handleError(
                                    UniffiRustCallStatus.create(
                                        2.toByte(),
                                        FfiConverterString.lower(e.toString()),
                                    ),
                                )
                            }
                            // Ends the coroutine after the error report, so handleSuccess does not
                            // run as well.
                            return@launch
                        }
                    handleSuccess(result)
                }
            // The handle for this job goes to Rust with uniffiForeignFutureDroppedCallbackImpl
            // through the out struct.
            val handle = uniffiForeignFutureHandleMap.insert(job)
            `uniffiOutDroppedCallback`.uniffiSetValue(
                UniffiForeignFutureDroppedCallbackStruct(handle, uniffiForeignFutureDroppedCallbackImpl),
            )
        }
    }
}
