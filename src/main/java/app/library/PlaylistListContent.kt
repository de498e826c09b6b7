package app.library

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.launch
import org.json.JSONArray

/**
 * The playlist list of the add-to-playlist panel (PlaylistLambda kind 1): one row a library
 * playlist; a tap adds the track to that playlist and closes the panel.
 */
class PlaylistListContent(
    private val playlists: MutableState<*>,
    private val track: Track,
    private val onDismiss: () -> Unit,
) : (LazyListScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(lazy: LazyListScope) {
        // A state that holds nothing yet shows no rows.
        val list = (playlists.value as List<MediaItem>?).orEmpty()
        lazy.items(list.size) { index ->
            val playlist = list[index]
            SectionLabel(playlist.title, false) {
                PlaybackStore.scope.launch { addToPlaylist(playlist, track) }
                onDismiss()
            }
        }
    }
}

// Adds the track once (no duplicates), bumps the library revision and says how it went, as
// PlaylistCreator does for a new playlist.
private suspend fun addToPlaylist(playlist: MediaItem, track: Track) {
    runCatching {
        PlaybackStore.sendCommand(
            "lib_playlist_add",
            jsonObjectOf("id" to playlist.id, "songs" to JSONArray(listOf(track.id)), "allowDuplicates" to false),
        )
        PlaybackStore.libraryRevision.value = PlaybackStore.libraryRevision.value + 1
        PlaybackStore.errorMessage.tryEmit("Added to ${playlist.title}")
    }.onFailure {
        PlaybackStore.errorMessage.tryEmit("Couldn't add it to ${playlist.title}")
    }
}
