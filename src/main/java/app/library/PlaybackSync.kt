package app.library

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
    val current = PlayerManager.currentSong(state)
    val stateSong = state.song
    val position = state.position
    if (current != null) {
      val currentId = current.id
      val knownGoodArt = stateSong?.artworkVerified ?: current.artworkVerified
      val artUri = current.artworkUri
      val requested = PlayerManager.artRequestedIds
      if (hasPrivilegedAccess && knownGoodArt != true && artUri != null && currentId !in requested) {
        // Past 200 ids the set is emptied wholesale, so earlier ids can be requested again.
        if (requested.size > 200) requested.clear()
        requested.add(currentId)
        Backend.scope.launch(block = ArtworkRefresh(2))
      }
    }
    if (stateSong != null) {
      val songId = stateSong.id
      if (isPlaying && PlayerManager.shouldPlay(state, hasPrivilegedAccess, artAlbumIds)) {
        if (state.syncSuspended) {
          // Returning here skips the reset below, so a suspended sync leaves the player untouched.
          return
        }

        if (PlayerManager.currentSongId != songId) PlayerManager.load(songId, position)

        val player = PlayerManager.player ?: return
        player.q(state.playWhenReady)

        if (player.e() == 3) {
          // Position is in seconds; e.g. 12500 / 1000 vs 11.5 gives 1.0, over 0.8, so it seeks to
          // 11500.
          val drift = abs(player.G0() / 1000.0 - position)
          if (drift > 0.8) {
            player.T0(player.Y(), (position * 1000).toLong(), false)
          }
        }
        return
      }
    }
    // Reached when there is no song, playback is off or shouldPlay refuses.
    if (PlayerManager.syncActive.value) PlayerManager.syncActive.value = false
    PlayerManager.currentSongId = null
    PlayerManager.playbackActive.value = false
    PlayerManager.player?.let {
      it.d()
      it.G()
    }
  }
}
