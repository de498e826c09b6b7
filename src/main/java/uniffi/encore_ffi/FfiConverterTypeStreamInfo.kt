/*
 * Serializes StreamInfo as videoId, url, an itag long, client, an expiresInSeconds long and a
 * string-to-string headers map, and reads and writes them in that one order.
 */
package uniffi.encore_ffi

import java.nio.ByteBuffer

object FfiConverterTypeStreamInfo: FfiConverterRustBuffer<StreamInfo> {
    override fun read(buf: ByteBuffer): StreamInfo {
        // Reading must follow the order of write exactly, since the buffer holds no field names.
        return StreamInfo(
            videoId = FfiConverterString.read(buf),
            url = FfiConverterString.read(buf),
            itag = FfiConverterLong.read(buf),
            client = FfiConverterString.read(buf),
            expiresInSeconds = FfiConverterLong.read(buf),
            headers = FfiConverterMapStringString.read(buf),
        )
    }

    override fun allocationSize(value: StreamInfo): ULong {
        // The url term grows by 3 bytes per UTF-16 char, so a 200-char url budgets 604 bytes.
        return FfiConverterString.allocationSize(value.videoId) + FfiConverterString.allocationSize(value.url) + FfiConverterLong.allocationSize(value.itag) + FfiConverterString.allocationSize(value.client) + FfiConverterLong.allocationSize(value.expiresInSeconds) + FfiConverterMapStringString.allocationSize(value.headers)
    }

    override fun write(value: StreamInfo, buf: ByteBuffer) {
        FfiConverterString.write(value.videoId, buf)
        FfiConverterString.write(value.url, buf)
        FfiConverterLong.write(value.itag, buf)
        FfiConverterString.write(value.client, buf)
        FfiConverterLong.write(value.expiresInSeconds, buf)
        FfiConverterMapStringString.write(value.headers, buf)
    }
}
