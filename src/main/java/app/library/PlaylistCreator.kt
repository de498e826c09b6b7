package app.library

import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONObject

internal class PlaylistCreator(
    private val name: String,
    private val trackToAdd: Track?,
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        runCatching {
            // Create the playlist, then add the track to it when one was given.
            val created = PlaybackStore.sendCommand(
                "lib_playlist_create",
                jsonObjectOf("name" to name, "description" to ""),
            )
            // The create reply may be a bare id string or an object with "id". Any other reply
            // leaves playlistId null. The track is then skipped and only the making is reported,
            // but the revision is still bumped.
            val playlistId = when (created) {
                is String -> created
                is JSONObject -> optNonBlankString("id", created)
                else -> null
            }
            val current = trackToAdd
            if (current != null && playlistId != null) {
                val ids = JSONArray(listOf(current.id))
                PlaybackStore.sendCommand(
                    "lib_playlist_add",
                    jsonObjectOf(
                        "id" to playlistId,
                        "songs" to ids,
                        "allowDuplicates" to false,
                    ),
                )
            }
            // This bump runs whether or not a track was added.
            PlaybackStore.libraryRevision.value = PlaybackStore.libraryRevision.value + 1
            PlaybackStore.errorMessage.tryEmit(if (current != null && playlistId != null) "Added to $name" else "Made $name")
        }.onFailure {
            // A failure in either command ends here. A playlist that was created but whose add
            // failed still reports this message.
            PlaybackStore.errorMessage.tryEmit("Couldn't make the playlist")
        }
    }
}
