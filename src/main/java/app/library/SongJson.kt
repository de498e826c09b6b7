/*
 * Holds the app's root composable and a host for the video SurfaceView. It also has two helpers
 * that classify UpdateState values and code that turns org.json data into Track objects. Arrays
 * become lists of objects, each object needs an id and a title, and every lookup treats a missing
 * key, JSON null and blank text alike. Many top-level functions are thin aliases that forward to
 * these extensions or to PlaybackController.jsonOf.
 */
package app.library

import android.content.Context
import android.view.SurfaceView
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import org.json.JSONArray
import org.json.JSONObject

/** The app's root: the dark theme, then the sign-in wall without a session, else the shell. */
val AppRoot: @Composable () -> Unit = {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = AccountScreens.ColorDim,
            background = AccountScreens.backgroundColor,
            onBackground = AccountScreens.ColorDim,
            surface = AccountScreens.backgroundColor,
            onSurface = AccountScreens.ColorDim,
            surfaceTint = AccountScreens.ColorDim,
        ),
    ) {
        // Sets the default content color for every descendant, so text and icons use ColorDim
        // unless told otherwise.
        CompositionLocalProvider(LocalContentColor provides AccountScreens.ColorDim) {
            // Collecting the token as state recomposes this block when it changes, so signing in
            // or out swaps the screens.
            val session by SessionManager.sessionToken.collectAsState()
            if (session == null && !AccountScreens.debugMode) SignInScreen() else AccountScreens.Content()
        }
    }
}

/** The video player's surface; the player lets go of it when the view leaves. */
@Suppress("UNCHECKED_CAST")
@Composable
internal fun DetachSurfaceView(modifier: Modifier) {
    // Both lambdas are remembered, so recomposition does not hand AndroidView new instances.
    AndroidView(
        factory = remember { AppCallbacks(6) as (Context) -> SurfaceView },
        modifier = modifier,
        onRelease = remember(PlaybackSettings) { PlaybackSettings::detach },
    )
}

/**
 * Returns the release held by the three listed states; any other state gives null.
 */
internal fun UpdateState.downloadedApp(): ReleaseInfo? = when (this) {
    is AvailableState -> release
    is UnknownSourcesPrompt -> release
    is UpdateError -> release
    else -> null
}

/**
 * True for exactly the checking, progress and installing states; every other state gives false.
 */
internal fun UpdateState.isTerminal(): Boolean = this is UpdateChecking || this is UpdateProgress || this is UpdateInstalling

// Non-object entries of the array are skipped; a null array gives an empty list.
internal fun JSONArray?.toObjectList(): List<JSONObject> = generateSequence(0) { it + 1 }.take(this?.length() ?: 0).mapNotNull { this?.optJSONObject(it) }.toList()

internal fun JSONObject.parseSong(): Track? {
    // The camelCase key wins over the snake_case one, and the object is rejected when neither
    // holds text.
    val id = optNonBlankString("videoId") ?: optNonBlankString("video_id") ?: return null
    val title = optNonBlankString("title") ?: return null
    val artists = optNonBlankString("artists").orEmpty()
    // The two put calls apply only to the copy. An object that already has video_id is used as is,
    // without copying. Otherwise a copy made through its JSON text gets the id and the cleaned
    // artists. For example, {"videoId":"a","title":"t","artists":" "} gives a payload with
    // video_id "a" and artists "".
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
            // A missing flag stays null rather than false, so "not stated" is kept distinct from
            // "not a video".
            has("isVideo") -> optBoolean("isVideo")
            has("is_video") -> optBoolean("is_video")
            else -> null
        },
        counterpart = optNonBlankString("counterpart"),
    )
}

/**
 * isNull is true for both a missing key and JSON null, so either gives null, as does
 * whitespace-only text.
 */
internal fun JSONObject.optNonBlankString(key: String): String? = optString(key).takeIf { !isNull(key) && it.isNotBlank() }

/**
 * Objects that parseSong rejects are dropped, so the list may be shorter than the array.
 */
internal fun JSONArray?.parseSongs(): ArrayList<Track> = toObjectList().mapNotNullTo(arrayListOf(), JSONObject::parseSong)

/**
 * The JvmName is needed because the extension above compiles to the same JVM signature. The other
 * renamed wrappers follow the same pattern.
 */
@JvmName("parseSongOf")
internal fun parseSong(songJson: JSONObject) = songJson.parseSong()

@JvmName("parseSongsOf")
internal fun parseSongs(a: JSONArray?) = a.parseSongs()

internal fun optNonBlankString(key: String, jsonObject: JSONObject) = jsonObject.optNonBlankString(key)

internal fun list(a: JSONArray?) = a.toObjectList()

/**
 * This and the next two functions all forward the same pairs to PlaybackController.jsonOf.
 */
internal fun jsonObjectOf(vararg pairs: Pair<String, Any?>) = PlaybackController.jsonOf(*pairs)

internal fun buildJsonObject(vararg pairs: Pair<String, Any?>) = PlaybackController.jsonOf(*pairs)

internal fun buildObject(vararg pairs: Pair<String, Any?>) = PlaybackController.jsonOf(*pairs)

internal fun jsonObjects(a: JSONArray?) = a.toObjectList()

internal fun toJsonObjects(a: JSONArray?) = a.toObjectList()

internal fun stringOrNull(key: String, jsonObject: JSONObject) = jsonObject.optNonBlankString(key)

@JvmName("toObjectListOf")
internal fun toObjectList(a: JSONArray?) = a.toObjectList()
