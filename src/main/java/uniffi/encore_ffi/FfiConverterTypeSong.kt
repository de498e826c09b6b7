/*
 * Serializes Song as nine fields in a fixed order: the videoId, title and artists strings, five
 * optional strings from artistId to thumbnail, and then the json string. read, write and
 * allocationSize must keep that same order, because the buffer carries no field names and a
 * swapped pair would shift every later read.
 */
package uniffi.encore_ffi

import java.nio.ByteBuffer

object FfiConverterTypeSong: FfiConverterRustBuffer<Song> {
    override fun read(buf: ByteBuffer): Song {
        return Song(
            videoId = FfiConverterString.read(buf),
            title = FfiConverterString.read(buf),
            artists = FfiConverterString.read(buf),
            artistId = FfiConverterOptionalString.read(buf),
            album = FfiConverterOptionalString.read(buf),
            albumId = FfiConverterOptionalString.read(buf),
            duration = FfiConverterOptionalString.read(buf),
            thumbnail = FfiConverterOptionalString.read(buf),
            json = FfiConverterString.read(buf),
        )
    }

    /**
     * This is an upper bound rather than an exact size: each required string counts 4 bytes plus 3
     * per UTF-16 char, so a 5-char title adds 19 bytes.
     */
    override fun allocationSize(value: Song): ULong {
        return FfiConverterString.allocationSize(value.videoId) + FfiConverterString.allocationSize(value.title) + FfiConverterString.allocationSize(value.artists) + FfiConverterOptionalString.allocationSize(value.artistId) + FfiConverterOptionalString.allocationSize(value.album) + FfiConverterOptionalString.allocationSize(value.albumId) + FfiConverterOptionalString.allocationSize(value.duration) + FfiConverterOptionalString.allocationSize(value.thumbnail) + FfiConverterString.allocationSize(value.json)
    }

    override fun write(value: Song, buf: ByteBuffer) {
        FfiConverterString.write(value.videoId, buf)
        FfiConverterString.write(value.title, buf)
        FfiConverterString.write(value.artists, buf)
        FfiConverterOptionalString.write(value.artistId, buf)
        FfiConverterOptionalString.write(value.album, buf)
        FfiConverterOptionalString.write(value.albumId, buf)
        FfiConverterOptionalString.write(value.duration, buf)
        FfiConverterOptionalString.write(value.thumbnail, buf)
        // json is written last, after the optional fields, so read must also take it last.
        FfiConverterString.write(value.json, buf)
    }
}
