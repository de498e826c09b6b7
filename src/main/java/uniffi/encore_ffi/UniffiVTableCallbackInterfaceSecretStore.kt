/*
 * JNA struct of four callback pointers through which Rust reaches a Kotlin secret store: get, set,
 * delete, and a free hook for the store's handle. The UniffiByValue subclass is the form handed to
 * native code. uniffiSetValue copies every pointer from another table.
 */
package uniffi.encore_ffi

import com.sun.jna.Structure

/**
 * Field order fixes the native memory layout and must stay in step with the constructor
 * parameters.
 */
@Structure.FieldOrder("get", "set", "delete", "uniffiFree")
internal open class UniffiVTableCallbackInterfaceSecretStore(
    @JvmField internal var `get`: UniffiCallbackInterfaceSecretStoreMethod0? = null,
    @JvmField internal var `set`: UniffiCallbackInterfaceSecretStoreMethod1? = null,
    @JvmField internal var `delete`: UniffiCallbackInterfaceSecretStoreMethod2? = null,
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree? = null,
) : Structure() {
    class UniffiByValue(
        `get`: UniffiCallbackInterfaceSecretStoreMethod0? = null,
        `set`: UniffiCallbackInterfaceSecretStoreMethod1? = null,
        `delete`: UniffiCallbackInterfaceSecretStoreMethod2? = null,
        uniffiFree: UniffiCallbackInterfaceFree? = null,
    ) : UniffiVTableCallbackInterfaceSecretStore(`get`, `set`, `delete`, uniffiFree), Structure.ByValue

    internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceSecretStore) {
        `get` = other.`get`
        `set` = other.`set`
        `delete` = other.`delete`
        uniffiFree = other.uniffiFree
    }

}
