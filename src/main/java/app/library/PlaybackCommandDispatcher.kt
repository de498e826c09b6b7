package app.library

import android.net.Uri
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.media3.common.MediaItem
import app.sona.music.PlaybackService
import org.json.JSONObject
import java.io.File

/**
 * Bound function reference whose [invoke] runs one of three callbacks, selected by [branch].
 */
class PlaybackCommandDispatcher(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    @JvmField val branch: Int,
) : kotlin.jvm.internal.FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any?) -> Any? {

    /**
     * Branches 0 to 2 are matched explicitly. Any other value, including negatives, does nothing.
     */
    override operator fun invoke(p1: Any?): Any? = when (branch) {
        0 -> {
            // Playback command sent as a JSON payload
            val payload = p1 as JSONObject
            val rcv = receiver as PlaybackService
            run {
                when (payload.optString("type")) {
                    "load" -> {
                        if (rcv.getWakeLock().isHeld) rcv.getWakeLock().release()
                        rcv.keepAliveOnRemove = false
                        rcv.coreHandle = null
                        rcv.decoder.stop()
                        rcv.timestamp = 0L
                        val urlStr = payload.getString("url")
                        val uri = if (urlStr.startsWith("/")) Uri.fromFile(File(urlStr)) else Uri.parse(urlStr)
                        val headersJson = payload.optJSONObject("headers") ?: JSONObject()
                        val httpFactory = rcv.eventDispatcher
                        val headers = headersJson.keys().asSequence().associateWith { headersJson.getString(it) }
                        // Replace the request headers sent with every stream request
                        httpFactory.setDefaultRequestProperties(headers)
                        // If "generation" is absent, this throws after the previous media has
                        // already been stopped and the headers replaced.
                        val generation = payload.getLong("generation")
                        // The media id is the generation in decimal, so generation 42 gives the id
                        // "42".
                        val mediaId = generation.toString()
                        // Only live streams get an explicit HLS MIME type. With null, no type is
                        // forced for other URLs.
                        val mimeType = if (payload.optBoolean("live")) "application/x-mpegURL" else null
                        val metadata = PlaybackService.buildMetadata(rcv.currentTrack)
                        val mediaItem = MediaItem.Builder().setMediaId(mediaId).setUri(uri).setMimeType(mimeType).setMediaMetadata(metadata).build()
                        // isNull is true both for a missing "position" and for a JSON null, and
                        // either way no start position is passed. Positions arrive in seconds, so
                        // 12.5 becomes 12500 ms, and any fraction of a millisecond is truncated.
                        if (payload.isNull("position")) rcv.decoder.setMediaItem(mediaItem)
                        else rcv.decoder.setMediaItem(mediaItem, (payload.getDouble("position") * 1000).toLong())
                        // This is set only after the new item is in place. A negative generation
                        // wraps, so -1 is stored as 18446744073709551615.
                        rcv.coreHandle = generation.toULong()
                        // A missing "volume" or "speed" defaults to 1.0.
                        rcv.decoder.volume = payload.optDouble("volume", 1.0).toFloat()
                        rcv.decoder.setPlaybackSpeed(payload.optDouble("speed", 1.0).toFloat())
                        // A missing "paused" reads as false, so the item starts playing.
                        rcv.decoder.playWhenReady = !payload.optBoolean("paused")
                        rcv.decoder.prepare()
                    }
                    "play" -> {
                        if (rcv.decoder.playbackState == 1 && rcv.decoder.currentMediaItem != null) {
                            rcv.decoder.prepare()
                        }
                        rcv.decoder.play()
                    }
                    "pause" -> rcv.decoder.pause()
                    "seek" -> {
                        // Seconds are converted to milliseconds, and the seek stays on the current
                        // item index.
                        val position = (payload.getDouble("position") * 1000).toLong()
                        rcv.decoder.seekTo(rcv.decoder.currentMediaItemIndex, position)
                    }
                    "volume" -> rcv.decoder.volume = payload.getDouble("value").toFloat()
                    "speed" -> rcv.decoder.setPlaybackSpeed(payload.getDouble("value").toFloat())
                    "repeat" -> rcv.decoder.setRepeatMode(
                        if (payload.optBoolean("enabled")) 1 else 0
                    )
                    "stop" -> {
                        // This clears the same state as "load" before the player's items are
                        // cleared with clearMediaItems().
                        if (rcv.getWakeLock().isHeld) rcv.getWakeLock().release()
                        rcv.keepAliveOnRemove = false
                        rcv.coreHandle = null
                        rcv.decoder.stop()
                        rcv.decoder.clearMediaItems()
                    }
                }
                Unit
            }
        }
        1 -> {
            val selected = p1 as Track?
            val rcv = receiver as PlaybackService
            run {
                rcv.currentTrack = selected
                // The keep-alive flag is only ever set here, and only while playing. Stop and load
                // clear it.
                if (PlaybackStore.playbackState.value.playing) rcv.keepAliveOnRemove = true
                val player = rcv.decoder
                val currentMedia = player.currentMediaItem
                val track = selected
                if (track != null && currentMedia != null) {
                    val n = PlaybackService.buildMetadata(track)
                    // Metadata is rebuilt only when it differs, and the replacement goes into item
                    // index 0.
                    if (currentMedia.mediaMetadata != n) player.replaceMediaItem(0, currentMedia.buildUpon().setMediaMetadata(n).build())
                }
                // This runs even when the selection is null.
                rcv.updatePromotedChip()
                Unit
            }
        }
        2 -> {
            // Detach the player from a surface view that is going away
            val surfaceView = p1 as SurfaceView
            receiver as PlaybackSettings
            run {
                val player = PlaybackSettings.player
                if (player != null) {
                    val holder: SurfaceHolder? = surfaceView.holder
                    // The player detaches only if this view's holder is the surface it currently
                    // uses. Tearing down some other view leaves playback output alone.
                    player.clearVideoSurfaceHolder(holder)
                }
                Unit
            }
        }
        else -> Unit
    }
}
