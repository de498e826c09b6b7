/*
 * Encodes and decodes a list of Song values as a 4-byte count followed by each song in order, with
 * every element handled by FfiConverterTypeSong.
 */
package uniffi.encore_ffi

import java.nio.ByteBuffer

object FfiConverterSequenceTypeSong: FfiConverterRustBuffer<List<Song>> {
    override fun read(buf: ByteBuffer): List<Song> {
        val len = buf.getInt()
        // Reads exactly as many songs as the count says, each one advancing the shared buffer.
        return List<Song>(len) {
            FfiConverterTypeSong.read(buf)
        }
    }

    override fun allocationSize(value: List<Song>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeSong.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<Song>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSong.write(it, buf)
        }
    }
}
