/*
 * Keeps one library entry's display fields beside its raw JSON, and converts playable kinds to a
 * Track through parseSong.
 */
package app.library

import org.json.JSONObject

data class Item(val kind: String, val id: String, val title: String, val subtitle: String, val art: String?, val raw: JSONObject) {
    /**
     * Only song and episode convert; artistRuns text values are joined with ", " and the subtitle
     * is used when that join is blank, and other kinds give null.
     */
    fun toTrack(): Track? = when (kind) {
        "song", "episode" -> JSONObject()
            .put("video_id", id)
            .put("title", title)
            .put("artists", raw.optJSONArray("artistRuns").toObjectList().mapNotNull { optNonBlankString("text", it) }.joinToString(", ").ifBlank { subtitle })
            .put("thumbnail", art ?: "")
            .put("duration", raw.optString("duration"))
            .let(::parseSong)
        else -> null
    }
}

typealias MediaItem = Item
typealias LibraryItem = Item
