package app.library

import android.util.Log
import kotlinx.coroutines.delay
import org.json.JSONObject

class SongSearchTask(
    private val query: String,
) {
    suspend operator fun invoke() {
        // Waits 3 s before searching.
        delay(3000L)
        val query = this.query
        // A failure or a reply that is not a JSONObject leaves page null. Only the first parsed
        // song is used.
        val page = runCatching {
            val payload = JSONObject().put("query", query).put("filter", "videos").put("continuation", JSONObject.NULL)
            PlaybackStore.sendCommand("search_page", payload) as? JSONObject
        }.getOrNull()
        val song = parseSongs(page?.optJSONArray("songs")).firstOrNull()
        if (song == null) {
            Log.i("RewindVideo", "VIDEO: no result")
            return
        }
        // Video mode is switched on before the single-song queue is set.
        PlaybackSettings.setVideoMode(true)
        PlaybackSettings.openNowPlaying.value = true
        PlaybackSettings.setQueue(0, listOf(song))
        // Wait up to 30 s for the player to switch to the found song
        repeat(30) {
            // Rounds where the song is already current skip the delay, so the wait ends soon after
            // the switch.
            val current = PlaybackStore.playbackState.value.track
            if (current?.id != song.id) {
                delay(1000L)
            }
        }
        // Then up to 15 s for the video track to show up
        repeat(15) {
            // The loop waits while hasVideoTrack, logged below, is false.
            if (!PlaybackSettings.hasVideoTrack.value) {
                delay(1000L)
            }
        }
        Log.i(
            "RewindVideo",
            "VIDEO: " + song.title + " playing=" + PlaybackStore.playbackState.value.playing + " hasVideoTrack=" +
                PlaybackSettings.hasVideoTrack.value
        )
    }
}
