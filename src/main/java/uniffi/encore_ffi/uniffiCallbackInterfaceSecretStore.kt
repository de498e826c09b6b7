/*
 * Receives get, set and delete calls from Rust for a Kotlin SecretStore. Each callback resolves
 * uniffiHandle through FfiConverterTypeSecretStore.handleMap, lifts the string arguments and calls
 * the store. It reports through uniffiCallStatus: code 1 with a lowered CoreError for a
 * CoreException, and code 2 with the exception text for any other Exception. uniffiFree removes
 * the handle, vtable bundles all four objects, and register passes that table to the native
 * library.
 */
package uniffi.encore_ffi

import com.sun.jna.Pointer

internal object uniffiCallbackInterfaceSecretStore {
    internal object `get`: UniffiCallbackInterfaceSecretStoreMethod0 {
        override fun callback(
            uniffiHandle: Long,
            name: RustBuffer.ByValue,
            uniffiOutReturn: RustBuffer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            // The lookup sits outside the try, so if it throws, that exception is not caught below
            // and no status code is set.
            val uniffiObj = FfiConverterTypeSecretStore.handleMap.get(uniffiHandle)
            val makeCall = { ->
                uniffiObj.`get`(
                    FfiConverterString.lift(name),
                )
            }
            // The String? result is lowered as an optional string and stored into uniffiOutReturn.
            // writeReturn runs only when makeCall returns, so a failure leaves uniffiOutReturn
            // unwritten.
            val writeReturn = { value: String? -> uniffiOutReturn.setValue(FfiConverterOptionalString.lower(value)) }
            try {
                writeReturn(makeCall())
            } catch (e: Exception) {
                // Core errors are passed back as such, anything else as an unexpected error
                if (e is CoreException) {
                    // Code 1 matches isError and marks an expected error whose buffer holds the
                    // serialized CoreError.
                    uniffiCallStatus.code = 1
                    uniffiCallStatus.error_buf = FfiConverterTypeCoreError.lower(e)
                } else {
                    // Code 2 is the value UniffiRustCallStatus.isPanic checks for.
                    uniffiCallStatus.code = 2
                    uniffiCallStatus.error_buf = FfiConverterString.lower(e.toString())
                }
            }
        }
    }

    internal object `set`: UniffiCallbackInterfaceSecretStoreMethod1 {
        override fun callback(
            uniffiHandle: Long,
            name: RustBuffer.ByValue,
            value: RustBuffer.ByValue,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeSecretStore.handleMap.get(uniffiHandle)
            val makeCall = { ->
                uniffiObj.`set`(
                    FfiConverterString.lift(name),
                    FfiConverterString.lift(value),
                )
            }
            // set returns Unit, so there is nothing to write back and uniffiOutReturn stays
            // untouched.
            val writeReturn = { _: Unit -> Unit }
            try {
                writeReturn(makeCall())
            } catch (e: Exception) {
                // Core errors are passed back as such, anything else as an unexpected error
                if (e is CoreException) {
                    uniffiCallStatus.code = 1
                    uniffiCallStatus.error_buf = FfiConverterTypeCoreError.lower(e)
                } else {
                    uniffiCallStatus.code = 2
                    uniffiCallStatus.error_buf = FfiConverterString.lower(e.toString())
                }
            }
        }
    }

    internal object `delete`: UniffiCallbackInterfaceSecretStoreMethod2 {
        override fun callback(
            uniffiHandle: Long,
            name: RustBuffer.ByValue,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeSecretStore.handleMap.get(uniffiHandle)
            val makeCall = { ->
                uniffiObj.`delete`(
                    FfiConverterString.lift(name),
                )
            }
            // As with set, delete has no result to write.
            val writeReturn = { _: Unit -> Unit }
            try {
                writeReturn(makeCall())
            } catch (e: Exception) {
                // Core errors are passed back as such, anything else as an unexpected error
                if (e is CoreException) {
                    uniffiCallStatus.code = 1
                    uniffiCallStatus.error_buf = FfiConverterTypeCoreError.lower(e)
                } else {
                    uniffiCallStatus.code = 2
                    uniffiCallStatus.error_buf = FfiConverterString.lower(e.toString())
                }
            }
        }
    }

    internal object uniffiFree: UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            // This runs through the vtable's free slot, and removing the handle lets the map
            // release its reference to the store.
            FfiConverterTypeSecretStore.handleMap.remove(handle)
        }
    }

    /**
     * Argument order must follow the struct's field order: get, set, delete, uniffiFree.
     */
    internal var vtable = UniffiVTableCallbackInterfaceSecretStore.UniffiByValue(
        `get`,
        `set`,
        `delete`,
        uniffiFree,
    )

    // Registers the foreign callback with the Rust side.
    internal fun register(lib: UniffiLib) {
        lib.uniffi_encore_ffi_fn_init_callback_vtable_secretstore(vtable)
    }
}
