package app.library

import android.content.Context
import android.content.SharedPreferences
import android.view.SurfaceView
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Playback preferences (prefs "playback") and the video player that shows a song's video beside
 * the engine's audio. PlaybackSync keeps the video player on the engine's track and position.
 */
object PlaybackSettings {
    var initialized = false
    lateinit var context: Context
    lateinit var prefs: SharedPreferences

    /** Song or video: the Song/Video switch, stored as "video_mode". */
    val videoMode = MutableStateFlow(false)
    val videoModeFlow get() = videoMode
    /** Ids whose video could not be loaded; those tracks show their art. */
    val failedVideoIds = MutableStateFlow<Set<String>>(emptySet())
    /** The video fills the screen. */
    val videoFullScreen = MutableStateFlow(false)
    /** A request to open the now-playing screen. */
    val openNowPlaying = MutableStateFlow(false)
    /** The video player has a video track. */
    val hasVideoTrack = MutableStateFlow(false)
    val activityStarted = MutableStateFlow(false)

    var player: ExoPlayer? = null
    var playerSession: MediaSession? = null
    /** The video loaded in the player, and the one to reload after its stream was forgotten. */
    var trackId: String? = null
    var pending = false
    /** Tracks whose video was already asked for. */
    val artRequestedIds = mutableSetOf<String>()

    fun setVideoMode(video: Boolean) {
        videoMode.value = video
        prefs.edit().putBoolean("video_mode", video).apply()
    }

    fun enterFullScreen() { videoFullScreen.value = true }

    fun exitFullScreen() { videoFullScreen.value = false }

    /** The video version of the current track: the track itself, or its counterpart. */
    fun videoTrackFor(state: Playback): Track? {
        val track = state.track ?: return null
        return if (track.isVideo == true) track else track.counterpart?.let { track.copy(videoId = it, isVideo = true) }
    }

    /** Whether the video is shown for this state rather than the art. */
    fun isTrackEnabled(state: Playback, videoMode: Boolean, failed: Set<String>): Boolean =
        videoMode && videoTrackFor(state)?.videoId?.let { it !in failed } == true

    @JvmName("createPlayer")
    fun getPlayer(): ExoPlayer = player ?: ExoPlayer.Builder(context).build().also {
        // The engine plays the sound; the video plays muted beside it.
        it.volume = 0f
        it.addListener(object : androidx.media3.common.Player.Listener {
            override fun onTracksChanged(tracks: androidx.media3.common.Tracks) {
                hasVideoTrack.value = tracks.isTypeSelected(androidx.media3.common.C.TRACK_TYPE_VIDEO)
            }
        })
        player = it
    }

    /** Loads the video of videoId at the position, unless it is already the one loaded. */
    fun load(videoId: String, position: Double) {
        trackId = videoId
        PlaybackStore.scope.launch { VideoStreamLoader(videoId, position)() }
    }

    fun detach(view: SurfaceView) {
        player?.clearVideoSurfaceHolder(view.holder)
    }

    fun setQueue(index: Int, tracks: List<Track>) = playTracks(tracks, index, "Search", null)

    fun togglePlayback() { PlaybackController.launchEngineCommand("toggle_pause") }

    fun skipToPrevious() { PlaybackController.launchEngineCommand("prev_track") }

    fun skipToNext() { PlaybackController.launchEngineCommand("next_track") }

    /** Makes sure the stored playback settings exist, with their defaults. */
    suspend fun ensureDefaultSettings() = withContext(Dispatchers.IO) {
        if (!prefs.contains("video_mode")) prefs.edit().putBoolean("video_mode", false).commit()
    }

    /** One combined state for PlaybackSync: the engine's playback, the video choice and the screen. */
    suspend fun onChanged(state: Playback, videoMode: Boolean, failed: Set<String>, started: Boolean) =
        PlaybackSync.emit(Triple(state, videoMode to failed, started))
}
