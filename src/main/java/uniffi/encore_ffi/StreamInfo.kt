/*
 * Holds one stream's video id, URL, itag, client, expiry in seconds and header map as a mutable
 * data class whose equality compares all six fields.
 */
package uniffi.encore_ffi

data class StreamInfo (
    var videoId: kotlin.String, 
    var url: kotlin.String, 
    var itag: kotlin.Long, 
    var client: kotlin.String, 
    var expiresInSeconds: kotlin.Long, 
    var headers: Map<kotlin.String, kotlin.String>) {
    companion object
}
