/*
 * Asks PlaybackStore for a stream URL for videoId, capped at 720 height. If that track is still
 * selected, it loads the URL into the player at startSeconds and copies the stored playing flag
 * into playWhenReady.
 */
package app.library

import androidx.media3.common.MediaItem
import org.json.JSONObject

class VideoStreamLoader(
    private val videoId: String,
    private val startSeconds: Double,
) {
    suspend operator fun invoke() {
        val videoId = this.videoId
        // Any exception, or a reply that is not a String, leaves url null.
        val url = runCatching {
            val payload = JSONObject().put("videoId", videoId).put("maxHeight", 720)
            PlaybackStore.sendCommand("video_stream", payload) as? String
        }.getOrNull()
        // A newer track was selected while the stream was loading
        if (PlaybackSettings.trackId != videoId) return
        // Null is checked only after the track check, so a stale failure sets no error message.
        if (url == null) {
            PlaybackStore.errorMessage.value = "Couldn't load the video"
            return
        }
        val player = PlaybackSettings.getPlayer()
        // Seconds become milliseconds: 12.5 gives 12500.
        player.setMediaItem(MediaItem.fromUri(url), (startSeconds * 1000).toLong())
        val playing = PlaybackStore.playbackState.value.playing
        player.playWhenReady = playing
        player.prepare()
    }
}
