/*
 * Passes SecretStore objects as handles: lower puts the object in handleMap and sends the returned
 * handle as a Pointer, while lift wraps an incoming pointer in SecretStoreImpl.
 */
package uniffi.encore_ffi

import com.sun.jna.Pointer
import java.nio.ByteBuffer

public object FfiConverterTypeSecretStore: FfiConverter<SecretStore, Pointer> {
    internal val handleMap = UniffiHandleMap<SecretStore>()

    override fun lower(value: SecretStore): Pointer {
        return Pointer(handleMap.insert(value))
    }

    override fun lift(value: Pointer): SecretStore {
        return SecretStoreImpl(value)
    }

    override fun read(buf: ByteBuffer): SecretStore {
        // Pointers are written as 8 bytes.
        return lift(Pointer(buf.getLong()))
    }

    override fun allocationSize(value: SecretStore) = 8UL

    override fun write(value: SecretStore, buf: ByteBuffer) {
        // Pointers are written as 8 bytes.
        buf.putLong(Pointer.nativeValue(lower(value)))
    }
}
