/*
 * Passes EncoreCore objects across the boundary as raw native pointers: lower hands out the result
 * of uniffiClonePointer, and lift wraps a pointer in a new EncoreCore.
 */
package uniffi.encore_ffi

import com.sun.jna.Pointer
import java.nio.ByteBuffer

public object FfiConverterTypeEncoreCore: FfiConverter<EncoreCore, Pointer> {

    override fun lower(value: EncoreCore): Pointer {
        return value.uniffiClonePointer()
    }

    override fun lift(value: Pointer): EncoreCore {
        return EncoreCore(value)
    }

    override fun read(buf: ByteBuffer): EncoreCore {
        // Pointers are written as 8 bytes.
        return lift(Pointer(buf.getLong()))
    }

    override fun allocationSize(value: EncoreCore) = 8UL

    override fun write(value: EncoreCore, buf: ByteBuffer) {
        // Pointers are written as 8 bytes.
        buf.putLong(Pointer.nativeValue(lower(value)))
    }
}
