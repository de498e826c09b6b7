/*
 * Serializes CoreConfig as the dataDir and cacheDir strings and then the optional exportDir, in
 * one order shared by read, write and allocationSize.
 */
package uniffi.encore_ffi

import java.nio.ByteBuffer

object FfiConverterTypeCoreConfig: FfiConverterRustBuffer<CoreConfig> {
    override fun read(buf: ByteBuffer): CoreConfig {
        return CoreConfig(
            dataDir = FfiConverterString.read(buf),
            cacheDir = FfiConverterString.read(buf),
            exportDir = FfiConverterOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: CoreConfig): ULong {
        // A 10-char dataDir counts 4 + 10 × 3 = 34 bytes, which is an upper bound on its encoded
        // size.
        return FfiConverterString.allocationSize(value.dataDir) + FfiConverterString.allocationSize(value.cacheDir) + FfiConverterOptionalString.allocationSize(value.exportDir)
    }

    override fun write(value: CoreConfig, buf: ByteBuffer) {
        FfiConverterString.write(value.dataDir, buf)
        FfiConverterString.write(value.cacheDir, buf)
        FfiConverterOptionalString.write(value.exportDir, buf)
    }
}
