/*
 * Runs one engine request chosen by an integer kind: 0 removes a download, 1 forgets a video
 * stream, and any other value sends the id itself as an argument-free command name. Failures of
 * kinds 0 and other values surface through PlaybackStore.errorMessage, while a failed kind 1
 * request is ignored.
 */
package app.library

import app.library.PlaybackStore.libraryRevision
import app.library.PlaybackStore.downloadedIds
import app.library.PlaybackStore.errorMessage
import app.library.PlaybackStore.playbackState
import app.library.PlaybackStore.sendCommand
import app.library.PlaybackStore.sendCommandWithoutArgs
import org.json.JSONObject

class PlaybackCommandAction(private val kind: Int, private val id: String) {
    suspend operator fun invoke() {
        when (kind) {
            0 -> {
                // The id leaves downloadedIds before the request and comes back if the request fails.
                // libraryRevision rises either way.
                downloadedIds.value = downloadedIds.value.minus(id)
                runCatching { sendCommand("downloads_remove_song", buildObject("videoId" to id)) }.onFailure {
                    downloadedIds.value = downloadedIds.value + id
                    errorMessage.value = "Couldn't remove the download"
                }
                libraryRevision.value = libraryRevision.value + 1
            }
            1 -> {
                // After the forget request, if this id is the current track, PlaybackSettings.load
                // gets the id and the current playback position and pending is set.
                runCatching { sendCommand("forget_video_stream", JSONObject().put("videoId", id)) }
                if (PlaybackSettings.trackId == id) {
                    PlaybackSettings.load(id, playbackState.value.position)
                    PlaybackSettings.pending = true
                }
            }
            else -> {
                // Here id is the command name, and the exception message is shown when it has one.
                runCatching { sendCommandWithoutArgs(id) }.onFailure {
                    errorMessage.value = it.message ?: "Playback command failed"
                }
            }
        }
    }
}
