/*
 * For calls with no declared error type, frees the error buffer and returns a generic
 * InternalException.
 */
package uniffi.encore_ffi

object UniffiNullRustCallStatusErrorHandler : UniffiRustCallStatusErrorHandler<InternalException> {
    override fun lift(error_buf: RustBuffer.ByValue): InternalException {
        RustBuffer.free(error_buf)
        return InternalException("Unexpected CALL_ERROR")
    }
}
