/*
 * Passes EventListener objects as handles: lower stores the object in handleMap and sends the
 * handle as a Pointer, while lift wraps an incoming pointer in EventListenerImpl.
 */
package uniffi.encore_ffi

import com.sun.jna.Pointer
import java.nio.ByteBuffer

public object FfiConverterTypeEventListener: FfiConverter<EventListener, Pointer> {
    internal val handleMap = UniffiHandleMap<EventListener>()

    override fun lower(value: EventListener): Pointer {
        return Pointer(handleMap.insert(value))
    }

    override fun lift(value: Pointer): EventListener {
        return EventListenerImpl(value)
    }

    override fun read(buf: ByteBuffer): EventListener {
        // Pointers are written as 8 bytes.
        return lift(Pointer(buf.getLong()))
    }

    override fun allocationSize(value: EventListener) = 8UL

    override fun write(value: EventListener, buf: ByteBuffer) {
        // Pointers are written as 8 bytes.
        buf.putLong(Pointer.nativeValue(lower(value)))
    }
}
