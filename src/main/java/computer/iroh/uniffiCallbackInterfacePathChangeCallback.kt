/*
 * Bridges Rust calls on a path change callback to a Kotlin implementation held in
 * FfiConverterTypePathChangeCallback.handleMap. register passes a vtable of three function objects
 * to the library, and Rust then calls uniffiFree and uniffiClone to manage handles and onChange to
 * deliver paths. onChange looks up the Kotlin object, lifts the buffer into a sequence of path
 * snapshots, runs the suspend call in a coroutine and reports completion through the supplied
 * future callback.
 */
package computer.iroh

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal object uniffiCallbackInterfacePathChangeCallback {
    /**
     * Kept in this object's field, so the vtable stays reachable as long as the object does after
     * register hands it to Rust.
     */
    internal var vtable =
        UniffiVTableCallbackInterfacePathChangeCallback.UniffiByValue(
            uniffiFree,
            uniffiClone,
            onChange,
        )

    // Registers the foreign callback with the Rust side.
    internal fun register(lib: UniffiLib) {
        lib.uniffi_iroh_ffi_fn_init_callback_vtable_pathchangecallback(vtable)
    }

    internal object uniffiFree : UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            // Removes the handle's entry, so the map no longer holds the Kotlin object for it.
            FfiConverterTypePathChangeCallback.handleMap.remove(handle)
        }
    }

    internal object uniffiClone : UniffiCallbackInterfaceClone {
        override fun callback(handle: Long): Long {
            // Rust receives the Long that the map returns for a clone of the entry at handle.
            return FfiConverterTypePathChangeCallback.handleMap.clone(handle)
        }
    }

    internal object onChange : UniffiCallbackInterfacePathChangeCallbackMethod0 {
        override fun callback(
            `uniffiHandle`: Long,
            `paths`: RustBuffer.ByValue,
            `uniffiFutureCallback`: UniffiForeignFutureCompleteVoid,
            `uniffiCallbackData`: Long,
            `uniffiOutDroppedCallback`: UniffiForeignFutureDroppedCallbackStruct,
        ) {
            val uniffiObj = FfiConverterTypePathChangeCallback.handleMap.get(uniffiHandle)
            // Lifting the buffer happens inside this lambda, so both the lift and the user's
            // onChange run in the coroutine rather than on the calling thread.
            val makeCall = suspend { ->
                uniffiObj.onChange(
                    FfiConverterSequenceTypePathSnapshot.lift(paths),
                )
            }
            // write() copies the default call status into native memory before Rust reads the
            // result through the future callback.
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
                                handleError(
                                    UniffiRustCallStatus.create(
                                        2.toByte(),
                                        FfiConverterString.lower(e.toString()),
                                    ),
                                )
                            }
                            // Returning here skips handleSuccess, so the future callback fires
                            // once per call on either path.
                            return@launch
                        }
                    handleSuccess(result)
                }
            // The job is stored under a handle, and Rust receives that handle together with
            // uniffiForeignFutureDroppedCallbackImpl through the out struct.
            val handle = uniffiForeignFutureHandleMap.insert(job)
            `uniffiOutDroppedCallback`.uniffiSetValue(
                UniffiForeignFutureDroppedCallbackStruct(handle, uniffiForeignFutureDroppedCallbackImpl),
            )
        }
    }
}
