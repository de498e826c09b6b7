/*
 * Mirrors a native struct of a Short result followed by a call status; FieldOrder fixes this
 * order, and the U16 struct uses the same Short layout.
 */
package uniffi.encore_ffi

import com.sun.jna.Structure

/**
 * @suppress
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureStructI16(
    @JvmField internal var returnValue: Short = 0.toShort(),
    @JvmField internal var callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
): Structure() {
    /**
     * ByValue variant so JNA passes the struct's contents directly; without the marker it would be
     * handled by reference.
     */
    class UniffiByValue(
        returnValue: Short = 0.toShort(),
        callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructI16(returnValue,callStatus,), Structure.ByValue

   /**
    * Overwrites both Java fields from other; callStatus becomes the same object other holds, not a
    * separate copy.
    */
   internal fun uniffiSetValue(other: UniffiForeignFutureStructI16) {
        returnValue = other.returnValue
        callStatus = other.callStatus
    }

}
