/*
 * Serializes AudioCapabilities as the pitch, reverb and speed booleans and then the eqFlavor
 * string, and reads them back in the same order.
 */
package uniffi.encore_ffi

import java.nio.ByteBuffer

object FfiConverterTypeAudioCapabilities: FfiConverterRustBuffer<AudioCapabilities> {
    override fun read(buf: ByteBuffer): AudioCapabilities {
        // Fields are read in the exact order write emits them, so reordering either side would
        // misalign every later field.
        return AudioCapabilities(
            pitch = FfiConverterBoolean.read(buf),
            reverb = FfiConverterBoolean.read(buf),
            speed = FfiConverterBoolean.read(buf),
            eqFlavor = FfiConverterString.read(buf),
        )
    }

    /**
     * The eqFlavor part is an upper bound of 4 bytes plus 3 per UTF-16 char.
     */
    override fun allocationSize(value: AudioCapabilities): ULong {
        return FfiConverterBoolean.allocationSize(value.pitch) + FfiConverterBoolean.allocationSize(value.reverb) + FfiConverterBoolean.allocationSize(value.speed) + FfiConverterString.allocationSize(value.eqFlavor)
    }

    override fun write(value: AudioCapabilities, buf: ByteBuffer) {
        FfiConverterBoolean.write(value.pitch, buf)
        FfiConverterBoolean.write(value.reverb, buf)
        FfiConverterBoolean.write(value.speed, buf)
        FfiConverterString.write(value.eqFlavor, buf)
    }
}
