/*
 * Fills Compose MutableState holders for the library and search screens from PlaybackStore
 * commands. Each command runs inside runCatching, so a thrown failure leaves an empty list or null
 * instead of propagating. loadLibrary loads liked songs, downloads, local songs and playlists one
 * after another. searchSuggestions waits, then fetches suggestions for the typed text. resetSearch
 * clears the search page state before runSearch refills it.
 */
package app.library

import androidx.compose.runtime.MutableState
import app.library.PlaybackController.pluralize
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import org.json.JSONArray
import org.json.JSONObject

internal class LibraryLoader {
    suspend fun loadLibrary(
        likedState: MutableState<List<Track>>,
        downloadsState: MutableState<List<Track>>,
        localState: MutableState<List<Track>>,
        playlistsState: MutableState<List<MediaItem>>
    ) {
        // A liked entry may wrap its song under a "song" key; if not, the entry itself is parsed
        // as the song.
        val likedResult = runCatching {
            (PlaybackStore.sendCommandWithoutArgs("lib_liked_songs") as? JSONArray).toObjectList()
                .mapNotNull { item -> item.optJSONObject("song")?.parseSong() ?: item.parseSong() }
        }
        likedState.value = likedResult.getOrDefault(emptyList())
        // likedIds is rebuilt from the list just assigned, so a failed load also clears it to an
        // empty set.
        PlaybackStore.likedIds.value = likedState.value.map { track -> track.id }.toSet()
        val downloadResult = runCatching {
            (PlaybackStore.sendCommandWithoutArgs("downloads_songs") as? JSONArray).parseSongs()
        }
        downloadsState.value = downloadResult.getOrDefault(emptyList())
        val localResult = runCatching {
            (PlaybackStore.sendCommandWithoutArgs("get_local_library") as? JSONObject)?.optJSONArray("songs").parseSongs()
        }
        localState.value = localResult.getOrDefault(emptyList())
        val playlistResult = runCatching {
            (PlaybackStore.sendCommandWithoutArgs("lib_playlists") as? JSONArray).toObjectList().mapNotNull { playlist ->
                val id = playlist.optNonBlankString("id") ?: return@mapNotNull null
                MediaItem(
                    kind = "playlist",
                    id = id,
                    title = playlist.optString("name"),
                    subtitle = pluralize(playlist.optInt("count"), "song"),
                    art = playlist.optNonBlankString("thumbnail"),
                    raw = playlist,
                )
            }
        }
        playlistsState.value = playlistResult.getOrDefault(emptyList())
    }

    suspend fun searchSuggestions(
        query: MutableState<String>,
        submittedQuery: MutableState<String>,
        suggestions: MutableState<List<String>>,
        items: MutableState<List<MediaItem>>
    ) {
        val trimmed = query.value.trim()
        // Typing stops triggering suggestions once the box text matches the submitted query. For
        // example, after submitting "abc" with "abc" still in the box, both lists are cleared and
        // nothing is sent.
        if (trimmed.isEmpty() || query.value == submittedQuery.value) {
            suggestions.value = emptyList()
            items.value = emptyList()
            return
        }
        // Debounce typing before asking for suggestions.
        delay(180)
        // On a thrown failure or a non-object response, getOrNull yields null, and the previous
        // suggestions and items stay as they were.
        runCatching { PlaybackStore.sendCommand("search_suggestions", jsonObjectOf("query" to trimmed)) as? JSONObject }
            .getOrNull()
            ?.let { response ->
                suggestions.value = response.optJSONArray("queries").toObjectList().mapNotNull { item -> item.optNonBlankString("text") }.take(6)
                items.value = response.optJSONArray("items").toObjectList().mapNotNull { item -> PlaybackController.parseSong(item) }.take(4)
            }
    }

    suspend fun resetSearch(
        text: String,
        songsState: MutableState<List<Track>?>,
        result: MutableState<MediaItem?>,
        moreSongsState: MutableState<List<Track>>,
        items: MutableState<List<Section>>,
        searchFailed: MutableState<Boolean>
    ) {
        // songsState is set to null rather than an empty list, and stays null until runSearch
        // assigns its result.
        songsState.value = null
        result.value = null
        moreSongsState.value = emptyList()
        items.value = emptyList()
        searchFailed.value = false
        // coroutineScope suspends until runSearch has finished every load, so resetSearch returns
        // only after the page is filled.
        coroutineScope { runSearch(text, result, items, moreSongsState, searchFailed, songsState) }
    }

    /**
     * The search page's loads: the songs for the text (a failure sets searchFailed, which shows the retry
     * row), the top result and the artist and album sections from the engine's suggestions, and
     * more songs by the first song's artist.
     */
    private suspend fun runSearch(
        text: String,
        result: MutableState<MediaItem?>,
        items: MutableState<List<Section>>,
        moreSongsState: MutableState<List<Track>>,
        searchFailed: MutableState<Boolean>,
        songsState: MutableState<List<Track>?>
    ) {
        val page = runCatching { PlaybackStore.sendCommand("search_page", jsonObjectOf("query" to text, "filter" to "videos")) as? JSONObject }
        // Only a thrown exception marks the search as failed; a response that is not a JSONObject
        // still counts as success.
        searchFailed.value = page.isFailure
        songsState.value = page.getOrNull()?.optJSONArray("songs").parseSongs()
        val found = runCatching { PlaybackStore.sendCommand("search_suggestions", jsonObjectOf("query" to text)) as? JSONObject }
            .getOrNull()?.optJSONArray("items").toObjectList().mapNotNull { PlaybackController.parseSong(it) }
        // The top result is the first parsed suggestion item, whatever its kind.
        result.value = found.firstOrNull()
        // Songs are left out. Other kinds become titled sections: "artist" becomes "Artists",
        // "album" becomes "Albums".
        items.value = found.filter { it.kind != "song" }.groupBy { it.kind }
            .map { (kind, list) -> Section(kind.replaceFirstChar { it.uppercase() } + "s", list) }
        // With no songs there is no artist to query, and moreSongsState keeps the empty list set
        // by resetSearch.
        val artist = songsState.value?.firstOrNull()?.artist ?: return
        moreSongsState.value = runCatching { PlaybackStore.sendCommand("search_page", jsonObjectOf("query" to artist, "filter" to "videos")) as? JSONObject }
            .getOrNull()?.optJSONArray("songs").parseSongs()
    }
}
