/*
 * Routes one argument to a handler chosen by the branch fixed at construction, and casts the bound
 * receiver to the type that handler needs. Branch 0 applies a JSON command to the service's
 * player. Branch 1 installs the selected track and refreshes the playing item's metadata. Branch 2
 * detaches the player from a surface. A receiver or argument of the wrong type fails at its cast
 * with ClassCastException.
 */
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
    override operator fun invoke(argument: Any?): Any? = when (branch) {
        0 -> {
            // Playback command sent as a JSON payload
            val payload = argument as JSONObject
            val service = receiver as PlaybackService
            run {
                // A missing or unrecognised type matches no case, so the command is ignored and
                // Unit is still returned.
                when (payload.optString("type")) {
                    "load" -> {
                        // Load first tears down the previous session: the wake lock is released
                        // only if held, keep-alive is dropped, and coreHandle stays null until the
                        // new item has been set.
                        if (service.getWakeLock().isHeld) service.getWakeLock().release()
                        service.keepAliveOnRemove = false
                        service.coreHandle = null
                        service.exoPlayer.stop()
                        service.timestamp = 0L
                        val urlStr = payload.getString("url")
                        // A value starting with "/" is treated as a local path, so "/music/a.mp3"
                        // becomes a file URI; anything else, such as an http URL, is parsed
                        // unchanged.
                        val uri = if (urlStr.startsWith("/")) Uri.fromFile(File(urlStr)) else Uri.parse(urlStr)
                        val headersJson = payload.optJSONObject("headers") ?: JSONObject()
                        val httpFactory = service.httpDataSourceFactory
                        val headers = headersJson.keys().asSequence().associateWith { headersJson.getString(it) }
                        // Replace the request headers sent with every stream request
                        httpFactory.setDefaultRequestProperties(headers)
                        // getLong throws if generation is absent. The same number becomes the
                        // media id and, further down, coreHandle: 42 gives id "42" and handle 42u,
                        // while -1 wraps to 18446744073709551615u.
                        val generation = payload.getLong("generation")
                        val mediaId = generation.toString()
                        // Live streams are forced to the HLS MIME type; otherwise null leaves
                        // format detection to the player.
                        val mimeType = if (payload.optBoolean("live")) "application/x-mpegURL" else null
                        val metadata = PlaybackService.buildMetadata(service.currentTrack)
                        val mediaItem = MediaItem.Builder().setMediaId(mediaId).setUri(uri).setMimeType(mimeType).setMediaMetadata(metadata).build()
                        // Position arrives in seconds and is truncated to milliseconds, so 12.5
                        // starts at 12500; a missing or null position uses the player's default
                        // start.
                        if (payload.isNull("position")) service.exoPlayer.setMediaItem(mediaItem)
                        else service.exoPlayer.setMediaItem(mediaItem, (payload.getDouble("position") * 1000).toLong())
                        service.coreHandle = generation.toULong()
                        // Absent volume or speed fall back to 1.0, and playWhenReady is set before
                        // prepare() so playback begins once the item is ready unless paused is
                        // true.
                        service.exoPlayer.volume = payload.optDouble("volume", 1.0).toFloat()
                        service.exoPlayer.setPlaybackSpeed(payload.optDouble("speed", 1.0).toFloat())
                        service.exoPlayer.playWhenReady = !payload.optBoolean("paused")
                        service.exoPlayer.prepare()
                    }
                    "play" -> {
                        if (service.exoPlayer.playbackState == 1 && service.exoPlayer.currentMediaItem != null) {
                            service.exoPlayer.prepare()
                        }
                        service.exoPlayer.play()
                    }
                    "pause" -> service.exoPlayer.pause()
                    "seek" -> {
                        // Seconds are converted to milliseconds, and the seek stays on the current
                        // item index.
                        val position = (payload.getDouble("position") * 1000).toLong()
                        service.exoPlayer.seekTo(service.exoPlayer.currentMediaItemIndex, position)
                    }
                    "volume" -> service.exoPlayer.volume = payload.getDouble("value").toFloat()
                    "speed" -> service.exoPlayer.setPlaybackSpeed(payload.getDouble("value").toFloat())
                    "repeat" -> service.exoPlayer.setRepeatMode(
                        if (payload.optBoolean("enabled")) 1 else 0
                    )
                    "stop" -> {
                        // This clears the same state as "load" before the player's items are
                        // cleared with clearMediaItems().
                        if (service.getWakeLock().isHeld) service.getWakeLock().release()
                        service.keepAliveOnRemove = false
                        service.coreHandle = null
                        service.exoPlayer.stop()
                        service.exoPlayer.clearMediaItems()
                    }
                }
                Unit
            }
        }
        1 -> {
            val selected = argument as Track?
            val service = receiver as PlaybackService
            run {
                // currentTrack is replaced even by null; keepAliveOnRemove is only ever raised
                // here, and only while the store reports playing, and load and stop lower it.
                service.currentTrack = selected
                if (PlaybackStore.playbackState.value.playing) service.keepAliveOnRemove = true
                val player = service.exoPlayer
                val currentMedia = player.currentMediaItem
                val track = selected
                // Metadata is rebuilt only when both a track and a loaded item exist, and index 0
                // is replaced only if the metadata differs, so reselecting the same track leaves
                // the player untouched.
                if (track != null && currentMedia != null) {
                    val newMetadata = PlaybackService.buildMetadata(track)
                    if (currentMedia.mediaMetadata != newMetadata) player.replaceMediaItem(0, currentMedia.buildUpon().setMediaMetadata(newMetadata).build())
                }
                service.updatePromotedChip()
                Unit
            }
        }
        2 -> {
            // Detach the player from a surface view that is going away
            val surfaceView = argument as SurfaceView
            receiver as PlaybackSettings
            run {
                // The player is read from PlaybackSettings itself; the receiver is only
                // type-checked, and with no player the view is ignored.
                val player = PlaybackSettings.player
                if (player != null) {
                    val holder: SurfaceHolder? = surfaceView.holder
                    player.clearVideoSurfaceHolder(holder)
                }
                Unit
            }
        }
        else -> Unit
    }
}
