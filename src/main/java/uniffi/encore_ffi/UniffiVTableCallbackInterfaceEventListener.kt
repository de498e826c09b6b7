/*
 * JNA struct holding the two function pointers Rust uses to reach a Kotlin event listener:
 * onEvent, and a free hook for the listener's handle. UniffiByValue is the form passed to native
 * code by value.
 */
package uniffi.encore_ffi

import com.sun.jna.Structure

/**
 * Field order fixes the memory layout and must match the native table.
 */
@Structure.FieldOrder("onEvent", "uniffiFree")
internal open class UniffiVTableCallbackInterfaceEventListener(
    @JvmField internal var onEvent: UniffiCallbackInterfaceEventListenerMethod0? = null,
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree? = null,
) : Structure() {
    class UniffiByValue(
        onEvent: UniffiCallbackInterfaceEventListenerMethod0? = null,
        uniffiFree: UniffiCallbackInterfaceFree? = null,
    ) : UniffiVTableCallbackInterfaceEventListener(onEvent, uniffiFree), Structure.ByValue

    internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceEventListener) {
        onEvent = other.onEvent
        uniffiFree = other.uniffiFree
    }

}
