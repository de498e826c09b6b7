/*
 * Mirrors a native struct of a Float result followed by a call status, in the order FieldOrder
 * fixes, so JNA can map a Float outcome together with its status.
 */
package uniffi.encore_ffi

import com.sun.jna.Structure

/**
 * @suppress
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureStructF32(
    @JvmField internal var returnValue: Float = 0.0f,
    @JvmField internal var callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
): Structure() {
    /**
     * ByValue variant: JNA copies the struct itself across the call instead of passing a pointer;
     * defaults are 0.0f and a fresh status object.
     */
    class UniffiByValue(
        returnValue: Float = 0.0f,
        callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructF32(returnValue,callStatus,), Structure.ByValue

   /**
    * Assigns both fields from other, so callStatus afterwards refers to the same status object as
    * other's rather than to a copy.
    */
   internal fun uniffiSetValue(other: UniffiForeignFutureStructF32) {
        returnValue = other.returnValue
        callStatus = other.callStatus
    }

}
