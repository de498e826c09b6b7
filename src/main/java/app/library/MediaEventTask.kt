package app.library

import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * One engine event, run on the main thread: "player" commands go to PlaybackService's handler,
 * "state" updates the playback state, the listen in progress and the service's track, "error" is
 * shown to the user, "download" moves a song's download icon.
 */
class MediaEventTask(private val kind: Int, private val name: String, private val json: String) : Runnable {
    override fun run() {
        val payload = JSONObject(json)
        when (name) {
            "player" -> PlaybackStore.commandHandler?.invoke(payload)
            "state" -> {
                PlaybackStore.playbackState.update { it.copy(playing = payload.optBoolean("playing"), loading = payload.optBoolean("loading")) }
                PlaybackStore.scope.launch {
                    PlaybackStore.refreshQueueState()
                    PlaySync.recordPlayback(PlaybackStore.playbackState.value)
                    PlaybackStore.metadataHandler?.invoke(PlaybackStore.playbackState.value.track)
                }
            }
            "error" -> PlaybackStore.errorMessage.value = payload.optString("message")
            // A song's download progress.
            "download" -> {
                val progress = payload.optDouble("progress").toFloat()
                PlaybackStore.downloadProgress.update { it + (payload.optString("videoId") to progress) }
                // Once done, the finished set is read back and the library lists reload.
                if (progress >= 1f) PlaybackStore.scope.launch {
                    PlaybackStore.syncDownloads()
                    PlaybackStore.libraryRevision.value += 1
                }
            }
        }
    }
}
