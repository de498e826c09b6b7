package app.library

import org.json.JSONArray
import org.json.JSONObject

internal fun UpdateState.downloadedApp(): ReleaseInfo? = when (this) {
    is AvailableState -> release
    is UnknownSourcesPrompt -> release
    is UpdateError -> release
    else -> null
}

internal fun UpdateState.isTerminal(): Boolean = this is UpdateChecking || this is UpdateProgress || this is UpdateInstalling

// Non-object entries of the array are skipped; a null array gives an empty list.
internal fun JSONArray?.toObjectList(): List<JSONObject> = generateSequence(0) { it + 1 }.take(this?.length() ?: 0).mapNotNull { this?.optJSONObject(it) }.toList()

internal fun JSONObject.parseSong(): Track? {
    // The camelCase key wins over snake_case. An entry without an id or title is dropped.
    val id = optNonBlankString("videoId") ?: optNonBlankString("video_id") ?: return null
    val title = optNonBlankString("title") ?: return null
    val artists = optNonBlankString("artists").orEmpty()
    // The receiver is copied, never changed. For {"videoId":"x","title":"t"} the copy adds
    // video_id "x" and artists "".
    val browsePayload = if (has("video_id")) this else JSONObject(toString())
        .put("video_id", id)
        .put("artists", artists)
    return Track(
        videoId = id,
        title = title,
        artist = artists,
        thumbnail = optNonBlankString("thumbnail"),
        album = optNonBlankString("album"),
        browsePayload = browsePayload,
        isVideo = when {
            // Stays null when neither key is present, which keeps it apart from an explicit false.
            has("isVideo") -> optBoolean("isVideo")
            has("is_video") -> optBoolean("is_video")
            else -> null
        },
        counterpart = optNonBlankString("counterpart"),
    )
}

/**
 * The isNull check stops JSON null from coming through as the text "null". Missing or blank values
 * give null.
 */
internal fun JSONObject.optNonBlankString(key: String): String? = optString(key).takeIf { !isNull(key) && it.isNotBlank() }

internal fun JSONArray?.parseSongs(): ArrayList<Track> = toObjectList().mapNotNullTo(arrayListOf(), JSONObject::parseSong)

@JvmName("parseSongOf")
internal fun parseSong(o: JSONObject) = o.parseSong()

@JvmName("parseSongsOf")
internal fun parseSongs(a: JSONArray?) = a.parseSongs()

internal fun optNonBlankString(key: String, obj: JSONObject) = obj.optNonBlankString(key)

internal fun list(a: JSONArray?) = a.toObjectList()

internal fun jsonObjectOf(vararg pairs: Pair<String, Any?>) = PlaybackController.jsonOf(*pairs)

internal fun buildJsonObject(vararg pairs: Pair<String, Any?>) = PlaybackController.jsonOf(*pairs)

internal fun buildObject(vararg pairs: Pair<String, Any?>) = PlaybackController.jsonOf(*pairs)

internal fun jsonObjects(a: JSONArray?) = a.toObjectList()

internal fun toJsonObjects(a: JSONArray?) = a.toObjectList()
