/*
 * Mirrors each emitted playback state onto the shared player in PlaybackSettings, along with a
 * video-mode flag, a set of failed ids and whether the activity is started. An enabled track that
 * is not loading gets loaded, played or paused, and kept in sync; otherwise the player is stopped
 * and cleared.
 */
package app.library

import kotlin.math.abs
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

object PlaybackSync : FlowCollector<Triple<Playback, Pair<Boolean, Set<String>>, Boolean>> {
  override suspend fun emit(value: Triple<Playback, Pair<Boolean, Set<String>>, Boolean>) {
    val state = value.first
    val settings = value.second
    val activityStarted = value.third
    val videoMode = settings.first
    val failedIds = settings.second
    val videoTrack = PlaybackSettings.videoTrackFor(state)
    val stateSong = state.track
    val position = state.position
    if (videoTrack != null) {
      val currentId = videoTrack.id
      val songIsVideo = stateSong?.isVideo ?: videoTrack.isVideo
      val counterpartId = videoTrack.counterpart
      val requested = PlaybackSettings.artRequestedIds
      // Each id is requested at most once; clearing the set past 200 entries keeps it bounded but
      // lets earlier ids be requested again.
      if (videoMode && songIsVideo != true && counterpartId != null && currentId !in requested) {
        if (requested.size > 200) requested.clear()
        requested.add(currentId)
        PlaybackStore.scope.launch { SyncLambda(2)(this) }
      }
    }
    if (stateSong != null) {
      val songId = stateSong.id
      if (activityStarted && PlaybackSettings.isTrackEnabled(state, videoMode, failedIds)) {
        if (state.loading) {
          // Returning here skips the reset below, so a loading state leaves the player untouched.
          return
        }

        // Only a changed song id triggers a reload, which starts at the state's position.
        if (PlaybackSettings.trackId != songId) PlaybackSettings.load(songId, position)

        val player = PlaybackSettings.player ?: return
        player.playWhenReady = state.playing

        if (player.playbackState == 3) {
          // State position is in seconds and player time in milliseconds: a player at 10500
          // against a position of 11.4 gives a drift of 0.9, so it seeks to 11400.
          val drift = abs(player.currentPosition / 1000.0 - position)
          if (drift > 0.8) {
            player.seekTo(player.currentMediaItemIndex, (position * 1000).toLong())
          }
        }
        return
      }
    }
    // Reached when there is no song, playback is off or isTrackEnabled refuses.
    if (PlaybackSettings.videoFullScreen.value) PlaybackSettings.videoFullScreen.value = false
    // Clearing trackId forces load on the next enabled emission, even for the same song.
    PlaybackSettings.trackId = null
    PlaybackSettings.hasVideoTrack.value = false
    PlaybackSettings.player?.let {
      it.stop()
      it.clearMediaItems()
    }
  }
}
