/*
 * Mirrors a native struct of a RustBuffer.ByValue result followed by a call status; both are
 * nested structures that JNA embeds inline in FieldOrder's order.
 */
package uniffi.encore_ffi

import com.sun.jna.Structure

/**
 * @suppress
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureStructRustBuffer(
    @JvmField internal var returnValue: RustBuffer.ByValue = RustBuffer.ByValue(),
    @JvmField internal var callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
): Structure() {
    /**
     * ByValue variant that JNA passes as the struct's contents; each default builds a fresh
     * RustBuffer and a fresh status instead of sharing one.
     */
    class UniffiByValue(
        returnValue: RustBuffer.ByValue = RustBuffer.ByValue(),
        callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructRustBuffer(returnValue,callStatus,), Structure.ByValue

   /**
    * Assigns both nested structures from other by reference, so this struct and other share the
    * same RustBuffer and status objects.
    */
   internal fun uniffiSetValue(other: UniffiForeignFutureStructRustBuffer) {
        returnValue = other.returnValue
        callStatus = other.callStatus
    }

}
