/*
 * Mirrors a native struct of a Long result followed by a call status, with FieldOrder fixing the
 * layout that JNA uses to map the fields.
 */
package uniffi.encore_ffi

import com.sun.jna.Structure

/**
 * @suppress
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureStructI64(
    @JvmField internal var returnValue: Long = 0.toLong(),
    @JvmField internal var callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
): Structure() {
    /**
     * ByValue variant so JNA copies the whole struct across the call; unset fields default to 0
     * and a fresh status.
     */
    class UniffiByValue(
        returnValue: Long = 0.toLong(),
        callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructI64(returnValue,callStatus,), Structure.ByValue

   /**
    * Copies the Long and takes other's callStatus by reference, so both structs then hold the same
    * status object.
    */
   internal fun uniffiSetValue(other: UniffiForeignFutureStructI64) {
        returnValue = other.returnValue
        callStatus = other.callStatus
    }

}
