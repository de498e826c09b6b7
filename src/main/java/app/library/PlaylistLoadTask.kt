package app.library

import androidx.compose.runtime.MutableState
import org.json.JSONArray
import org.json.JSONObject

/**
 * Loads the tracks and artist of [item] into the given states, marks [loaded], and for
 * albums and playlists checks whether the item is among the library playlists.
 */
suspend fun loadPlaylist(
    item: LibraryItem,
    tracks: MutableState<List<Track>?>,
    artist: MutableState<String>,
    loaded: MutableState<Boolean>,
    inLibrary: MutableState<Boolean>,
) {
    // Podcasts return early, so inLibrary is never touched for them.
    if (item.kind == "podcast") {
        val show = runCatching {
            PlaybackStore.sendCommand("podcast_show", jsonObjectOf("id" to item.id)) as? JSONObject
        }.getOrNull()
        // Episodes are mapped to the track JSON format before parsing
        val episodes = ArrayList<Track>()
        for (episode in toJsonObjects(show?.optJSONArray("episodes"))) {
            val json = JSONObject()
                .put("video_id", episode.optString("id"))
                .put("title", episode.optString("title"))
                .put("artists", episode.optString("showTitle"))
                .put("thumbnail", stringOrNull("thumbnail", episode))
                .put("is_episode", true)
            val track = parseSong(json)
            if (track != null) {
                episodes.add(track)
            }
        }
        tracks.value = episodes
        if (show != null) {
            val showInfo = show.optJSONObject("show")
            if (showInfo != null) {
                val author = stringOrNull("author", showInfo)
                if (author != null) {
                    artist.value = author
                }
            }
        }
        loaded.value = true
        return
    }

    // Any failure or non-object reply leaves result null, but tracks and loaded are still set, so
    // the page stops waiting.
    val result = runCatching {
        // Every type other than album is fetched as a playlist.
        val method = if (item.kind == "album") "get_album" else "get_playlist"
        PlaybackStore.sendCommand(method, jsonObjectOf("id" to item.id)) as? JSONObject
    }.getOrNull()
    tracks.value = parseSongs(result?.optJSONArray("items"))
    if (result != null) {
        val artistName = stringOrNull("artist", result)
        if (artistName != null) {
            artist.value = artistName
        }
    }
    // Append the following pages when the response has a continuation
    if (result != null && stringOrNull("continuation", result) != null) {
        // The continuation pages are appended after the first, and a null list counts as empty.
        val current = tracks.value ?: emptyList()
        tracks.value = current + parseSongs(fetchAllPlaylistItems(result))
    }
    // loaded is set before the library check, so the tracks show without waiting on it.
    loaded.value = true

    // A failed library fetch counts as not in the library.
    inLibrary.value = runCatching {
        val playlists = toJsonObjects(PlaybackStore.sendCommandWithoutArgs("lib_playlists") as? JSONArray)
        playlists.any { stringOrNull("id", it) == item.id }
    }.getOrDefault(false)
}
