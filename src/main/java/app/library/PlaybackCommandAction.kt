package app.library

import app.library.PlaybackStore.commandCount
import app.library.PlaybackStore.doneIds
import app.library.PlaybackStore.errorMessage
import app.library.PlaybackStore.playbackState
import app.library.PlaybackStore.sendCommand
import app.library.PlaybackStore.sendCommandWithoutArgs
import org.json.JSONObject

class PlaybackCommandAction(private val kind: Int, private val id: String) {
    suspend operator fun invoke() {
        when (kind) {
            0 -> {
                // The id leaves doneIds before the request and comes back if the request fails.
                // commandCount rises either way.
                doneIds.value = doneIds.value.minus(id)
                runCatching { sendCommand("downloads_remove_song", buildObject("videoId" to id)) }.onFailure {
                    doneIds.value = doneIds.value + id
                    errorMessage.value = "Couldn't remove the download"
                }
                commandCount.value = commandCount.value + 1
            }
            1 -> {
                runCatching { sendCommand("forget_video_stream", JSONObject().put("videoId", id)) }
                // Only when the forgotten stream is the current track is its position stored as
                // pending.
                if (PlaybackSettings.trackId == id) {
                    PlaybackSettings.setPendingTrack(id, playbackState.value.position)
                    PlaybackSettings.pending = true
                }
            }
            else -> {
                // Any other kind sends id itself as the command name. A failure sets errorMessage,
                // with fallback text when it has no message.
                runCatching { sendCommandWithoutArgs(id) }.onFailure {
                    errorMessage.value = it.message ?: "Playback command failed"
                }
            }
        }
    }
}
