/*
 * Maps CoreException to and from a buffer by a 4-byte variant tag, where tag 1 is Failed.
 */
package uniffi.encore_ffi

import java.nio.ByteBuffer

object FfiConverterTypeCoreError : FfiConverterRustBuffer<CoreException> {
    override fun read(buf: ByteBuffer): CoreException {
        
            // Tag 1 is followed by a message string, and any other tag throws RuntimeException.
            return when(buf.getInt()) {
            1 -> CoreException.Failed(
                FfiConverterString.read(buf),
                )
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
        
    }

    override fun allocationSize(value: CoreException): ULong {
        return 4UL
    }

    override fun write(value: CoreException, buf: ByteBuffer) {
            when(value) {
                is CoreException.Failed -> {
                    // Only the tag is written, which matches the 4 bytes from allocationSize.
                    buf.putInt(1)
                    Unit
                }
            }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }

}
