package app.library

import android.view.SurfaceHolder
import android.view.SurfaceView
import app.sona.music.PlaybackService
import org.json.JSONObject
import java.io.File
import java.util.Collections
import java.util.HashMap

/**
 * Bound function reference whose [invoke] runs one of nine callbacks, selected by [branch].
 */
class PlaybackCommandDispatcher(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    @JvmField val branch: Int,
) : kotlin.jvm.internal.k_2(arity, flags, owner, receiver, name, signature), (Any?) -> Any? {

    /**
     * Branches 0 to 7 are matched explicitly. Any other value, including negatives, runs the last
     * branch.
     */
    override operator fun invoke(p1: Any?): Any? = when (branch) {
        0 -> {
            // Playback command sent as a JSON payload
            val payload = p1 as JSONObject
            val rcv = receiver as PlaybackService
            run {
                when (payload.optString("type")) {
                    "load" -> {
                        if (rcv.wakeLock.isHeld) rcv.wakeLock.release()
                        rcv.keepAliveOnRemove = false
                        rcv.openPlayerIntent = null
                        rcv.decoder.d()
                        rcv.timestamp = 0L
                        val urlStr = payload.getString("url")
                        val uri = if (urlStr.startsWith("/")) Uri.fromFile(File(urlStr)) else Uri.parse(urlStr)
                        val headersJson = payload.optJSONObject("headers") ?: JSONObject()
                        val httpFactory = rcv.eventDispatcher
                        val headers = headersJson.keys().asSequence().associateWith { headersJson.getString(it) }
                        // Replace the request headers sent with every stream request
                        val requestProperties = httpFactory.n as a0.f0_2
                        // The reset of n and the header replacement happen under one lock on the
                        // shared properties object, so no request sees a half-replaced header set.
                        synchronized(requestProperties) {
                            requestProperties.n = null
                            (requestProperties.m_3 as HashMap<String, String>).clear()
                            (requestProperties.m_3 as HashMap<String, String>).putAll(headers)
                        }
                        // If "generation" is absent, this throws after the previous media has
                        // already been stopped and the headers replaced.
                        val generation = payload.getLong("generation")
                        // Assemble the media item for the stream
                        val clipping = k4.t_2()
                        val drm = k4.w()
                        val emptyList = Collections.EMPTY_LIST
                        val emptyImmutableList = l8.a1_2.p
                        val liveConfig = k4.y_2()
                        val requestMetadata = k4.c0_2.d
                        // The media id is the generation in decimal, so generation 42 gives the id
                        // "42".
                        val mediaId = generation.toString()
                        // Only live streams get an explicit HLS MIME type. With null, no type is
                        // forced for other URLs.
                        val mimeType = if (payload.optBoolean("live")) "application/x-mpegURL" else null
                        val metadata = PlaybackService.buildMetadata(rcv.currentTrack)
                        n4.b_2.h(drm.e == null || drm.d != null)
                        val localConfig = if (uri != null) {
                            k4.b0_2(
                                uri, mimeType, if (drm.d != null) k4.x_2(drm) else null,
                                null, emptyList, null, emptyImmutableList, -9223372036854775807L
                            )
                        } else {
                            null
                        }
                        val mediaItem = k4.g0_2(mediaId, k4.v_2(clipping), localConfig, k4.z_2(liveConfig), metadata, requestMetadata)
                        // isNull is true both for a missing "position" and for a JSON null, and
                        // either way no start position is passed. Positions arrive in seconds, so
                        // 12.5 becomes 12500 ms, and any fraction of a millisecond is truncated.
                        if (payload.isNull("position")) rcv.decoder.D0(l8.i0_2.p(mediaItem))
                        else rcv.decoder.u0(mediaItem, (payload.getDouble("position") * 1000).toLong())
                        // This is set only after the new item is in place. A negative generation
                        // wraps, so -1 is stored as 18446744073709551615.
                        rcv.openPlayerIntent = generation.toULong()
                        // A missing "volume" or "speed" defaults to 1.0.
                        rcv.decoder.B0(payload.optDouble("volume", 1.0).toFloat())
                        rcv.decoder.m(payload.optDouble("speed", 1.0).toFloat())
                        // A missing "paused" reads as false, so the item starts playing.
                        rcv.decoder.q(!payload.optBoolean("paused"))
                        rcv.decoder.b()
                    }
                    "play" -> {
                        if (rcv.decoder.e() == 1 && rcv.decoder.K0() != null) {
                            rcv.decoder.b()
                        }
                        rcv.decoder.f()
                    }
                    "pause" -> rcv.decoder.i()
                    "seek" -> {
                        // Seconds are converted to milliseconds, and the seek stays on the current
                        // item index Y().
                        val position = (payload.getDouble("position") * 1000).toLong()
                        rcv.decoder.T0(rcv.decoder.Y(), position, false)
                    }
                    "volume" -> rcv.decoder.B0(payload.getDouble("value").toFloat())
                    "speed" -> rcv.decoder.m(payload.getDouble("value").toFloat())
                    "repeat" -> rcv.decoder.g(
                        if (payload.optBoolean("enabled")) 1 else 0
                    )
                    "stop" -> {
                        // This clears the same state as "load" before the player is shut down with
                        // G().
                        if (rcv.wakeLock.isHeld) rcv.wakeLock.release()
                        rcv.keepAliveOnRemove = false
                        rcv.openPlayerIntent = null
                        rcv.decoder.d()
                        rcv.decoder.G()
                    }
                }
                Unit
            }
        }
        1 -> {
            val selected = p1 as Volume?
            val rcv = receiver as PlaybackService
            run {
                rcv.currentTrack = selected
                // The keep-alive flag is only ever set here, and only while playing. Stop and load
                // clear it.
                if (PlayerStateHolder.state.value.playing) rcv.keepAliveOnRemove = true
                val player = rcv.decoder
                val currentMedia = player.K0()
                val track = selected
                if (track != null && currentMedia != null) {
                    val n = PlaybackService.buildMetadata(track)
                    // Metadata is rebuilt only when it differs, and the replacement goes into item
                    // index 0.
                    if (currentMedia.d != n) player.C(0, currentMedia.a().apply { k = n }.a())
                }
                // This runs even when the selection is null.
                rcv.updatePlayback()
                Unit
            }
        }
        2 -> {
            // Detach the player from a surface view that is going away
            val surfaceView = p1 as SurfaceView
            receiver as VideoSurface
            run {
                val player = VideoSurface.player
                if (player != null) {
                    player.u1()
                    val holder: SurfaceHolder? = surfaceView.holder
                    player.u1()
                    // The player detaches only if this view's holder is the surface it currently
                    // uses. Tearing down some other view leaves playback output alone.
                    if (holder != null && holder === player.R) {
                        player.u1()
                        player.l1()
                        player.o1(null)
                        player.h1(0, 0)
                    }
                }
                Unit
            }
        }
        else -> Unit
    }
}
