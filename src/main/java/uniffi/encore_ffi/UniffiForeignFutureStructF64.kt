/*
 * Mirrors a native struct of a Double result followed by a call status, with FieldOrder fixing
 * that layout so JNA maps the two fields in the right order.
 */
package uniffi.encore_ffi

import com.sun.jna.Structure

/**
 * @suppress
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureStructF64(
    @JvmField internal var returnValue: Double = 0.0,
    @JvmField internal var callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
): Structure() {
    /**
     * ByValue variant that JNA passes as the struct's contents rather than as a pointer; an unset
     * instance holds 0.0 and a fresh status.
     */
    class UniffiByValue(
        returnValue: Double = 0.0,
        callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructF64(returnValue,callStatus,), Structure.ByValue

   /**
    * Copies the Double by value but shares other's callStatus object, since that field is assigned
    * by reference.
    */
   internal fun uniffiSetValue(other: UniffiForeignFutureStructF64) {
        returnValue = other.returnValue
        callStatus = other.callStatus
    }

}
