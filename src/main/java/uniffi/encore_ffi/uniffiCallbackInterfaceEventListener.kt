/*
 * Receives onEvent calls from Rust for a Kotlin EventListener. Rust passes a handle, and onEvent
 * looks the object up in FfiConverterTypeEventListener.handleMap. It lifts the name and json
 * buffers to strings and calls the listener, while uniffiFree drops the handle from the map. Both
 * objects are packed into vtable, which register hands to the native library, so register has to
 * run before Rust can call back.
 */
package uniffi.encore_ffi

import com.sun.jna.Pointer

internal object uniffiCallbackInterfaceEventListener {
    internal object onEvent: UniffiCallbackInterfaceEventListenerMethod0 {
        override fun callback(
            uniffiHandle: Long,
            name: RustBuffer.ByValue,
            json: RustBuffer.ByValue,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeEventListener.handleMap.get(uniffiHandle)
            val makeCall = { ->
                uniffiObj.onEvent(
                    FfiConverterString.lift(name),
                    FfiConverterString.lift(json),
                )
            }
            // onEvent returns Unit, so nothing is written to uniffiOutReturn.
            val writeReturn = { _: Unit -> Unit }
            try {
                writeReturn(makeCall())
            } catch (e: Exception) {
                // Any failure is reported to Rust as an unexpected error
                uniffiCallStatus.code = 2
                // The buffer carries e.toString(), which is the exception class name plus its
                // message.
                uniffiCallStatus.error_buf = FfiConverterString.lower(e.toString())
            }
        }
    }

    internal object uniffiFree: UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            FfiConverterTypeEventListener.handleMap.remove(handle)
        }
    }

    internal var vtable = UniffiVTableCallbackInterfaceEventListener.UniffiByValue(
        onEvent,
        uniffiFree,
    )

    // Registers the foreign callback with the Rust side.
    internal fun register(lib: UniffiLib) {
        lib.uniffi_encore_ffi_fn_init_callback_vtable_eventlistener(vtable)
    }
}
