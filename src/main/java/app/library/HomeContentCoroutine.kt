/*
 * Builds suspend blocks for coroutine launchers that send commands through PlaybackStore and write
 * the replies into Compose MutableState. removeFromPlaylist only writes items on failure,
 * restoring the list it was given, then always bumps libraryRevision and emits a status text
 * through errorMessage. loadHome resets its states, fetches the home page (filtered when params
 * holds a value) and refills the chips and sections from the reply.
 */
package app.library

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

object HomeContentCoroutine {

    // Removes the track from the playlist; if the request fails the previous list is put back.
    fun removeFromPlaylist(
        previous: List<Track>?,
        playlist: MediaItem,
        track: Track,
        items: MutableState<List<Track>?>,
    ): suspend CoroutineScope.() -> Unit = {
        val removed = runCatching {
            // Any exception thrown by the command counts as failure; the reply itself is never
            // inspected.
            PlaybackStore.sendCommand(
                "lib_playlist_remove_videos",
                jsonObjectOf("id" to playlist.id, "videoIds" to JSONArray(listOf(track.id))),
            )
        }
        if (removed.isFailure) {
            // Only a failed request touches items, rolling it back to the list captured before the
            // removal.
            items.value = previous
        }
        PlaybackStore.libraryRevision.value = PlaybackStore.libraryRevision.value + 1
        PlaybackStore.errorMessage.tryEmit(
            if (removed.isSuccess) "Removed from " + playlist.title else "Couldn't remove it from " + playlist.title,
        )
    }

    /**
     * home is set to null and failed to false before the request, so a reload clears any earlier
     * result or error first.
     */
    fun loadHome(
        home: MutableState<List<Section>?>,
        failed: MutableState<Boolean>,
        params: MutableState<String?>,
        pendingChips: MutableState<List<ChipItem>>,
    ): suspend CoroutineScope.() -> Unit = {
        home.value = null
        failed.value = false
        val result = runCatching {
            // A thrown exception and a reply that is not a JSONObject both give null, so failed
            // reports either case.
            PlaybackStore.sendCommand(
                "get_home",
                if (params.value == null) JSONObject() else jsonObjectOf("params" to params.value),
            ) as? JSONObject
        }.getOrNull()
        failed.value = result == null
        // Chips are only refreshed for the unfiltered home page.
        if (params.value == null) {
            // A chip is dropped unless optNonBlankString finds a params value for it; of two chips
            // where only one has usable params, one ChipItem results.
            pendingChips.value = jsonObjects(result?.optJSONArray("chips"))
                .mapNotNull { chip ->
                    val chipParams = optNonBlankString("params", chip) ?: return@mapNotNull null
                    ChipItem(chip.optString("title"), chipParams)
                }
        }
        home.value = jsonObjects(result?.optJSONArray("sections"))
            .map { section ->
                Section(
                    section.optString("title"),
                    jsonObjects(section.optJSONArray("items"))
                        .mapNotNull { parseSong(it) },
                )
            }
    }
}
