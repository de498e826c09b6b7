package app.library

import app.library.PlaybackSettings as PlayerManager
import kotlin.math.abs
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

object PlaybackSync : FlowCollector<Triple<PlaybackState3, Pair<Boolean, Set<String>>, Boolean>> {
  override suspend fun emit(value: Triple<PlaybackState3, Pair<Boolean, Set<String>>, Boolean>) {
    val state = value.first
    val settings = value.second
    val isPlaying = value.third
    val hasPrivilegedAccess = settings.first
    val artAlbumIds = settings.second
    val current = PlayerManager.videoTrackFor(state)
    val stateSong = state.track
    val position = state.position
    if (current != null) {
      val currentId = current.id
      val knownGoodArt = stateSong?.isVideo ?: current.isVideo
      val artUri = current.counterpart
      val requested = PlayerManager.artRequestedIds
      if (hasPrivilegedAccess && knownGoodArt != true && artUri != null && currentId !in requested) {
        // Past 200 ids the set is emptied wholesale, so earlier ids can be requested again.
        if (requested.size > 200) requested.clear()
        requested.add(currentId)
        PlaybackStore.scope.launch { SyncLambda(2)(this) }
      }
    }
    if (stateSong != null) {
      val songId = stateSong.id
      if (isPlaying && PlayerManager.isTrackEnabled(state, hasPrivilegedAccess, artAlbumIds)) {
        if (state.loading) {
          // Returning here skips the reset below, so a loading state leaves the player untouched.
          return
        }

        if (PlayerManager.trackId != songId) PlayerManager.load(songId, position)

        val player = PlayerManager.player ?: return
        player.playWhenReady = state.playing

        if (player.playbackState == 3) {
          // Position is in seconds; e.g. 12500 / 1000 vs 11.5 gives 1.0, over 0.8, so it seeks to
          // 11500.
          val drift = abs(player.currentPosition / 1000.0 - position)
          if (drift > 0.8) {
            player.seekTo(player.currentMediaItemIndex, (position * 1000).toLong())
          }
        }
        return
      }
    }
    // Reached when there is no song, playback is off or isTrackEnabled refuses.
    if (PlayerManager.loadingFlow.value) PlayerManager.loadingFlow.value = false
    PlayerManager.trackId = null
    PlayerManager.busyFlow.value = false
    PlayerManager.player?.let {
      it.stop()
      it.clearMediaItems()
    }
  }
}
