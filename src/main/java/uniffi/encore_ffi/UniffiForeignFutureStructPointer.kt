/*
 * Mirrors a native struct of a raw JNA Pointer result followed by a call status, in FieldOrder's
 * order; an instance built with defaults carries Pointer.NULL.
 */
package uniffi.encore_ffi

import com.sun.jna.Pointer
import com.sun.jna.Structure

/**
 * @suppress
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureStructPointer(
    @JvmField internal var returnValue: Pointer = Pointer.NULL,
    @JvmField internal var callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
): Structure() {
    /**
     * ByValue variant so JNA copies the struct itself across the call; a result that is never set
     * stays Pointer.NULL.
     */
    class UniffiByValue(
        returnValue: Pointer = Pointer.NULL,
        callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructPointer(returnValue,callStatus,), Structure.ByValue

   /**
    * Copies the Pointer reference and takes other's callStatus object, so both structs then refer
    * to the same native address and the same status object.
    */
   internal fun uniffiSetValue(other: UniffiForeignFutureStructPointer) {
        returnValue = other.returnValue
        callStatus = other.callStatus
    }

}
