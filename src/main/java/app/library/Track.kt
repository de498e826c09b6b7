package app.library

import org.json.JSONObject

/** A song or episode as the engine describes it; parseSong builds it, browsePayload is the engine's own JSON. */
data class Track(
    val videoId: String,
    val title: String,
    val artist: String,
    val thumbnail: String?,
    val album: String?,
    val browsePayload: JSONObject,
    val isVideo: Boolean?,
    val counterpart: String?,
) {
    val id get() = videoId
    val raw get() = browsePayload
}
