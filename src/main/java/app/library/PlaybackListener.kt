package app.library

import app.sona.music.PlaybackService
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

class PlaybackListener(private val service: PlaybackService) : Player.Listener {

    // Playback error: reports the name of the error code
    override fun onPlayerError(error: PlaybackException) {
        // The wake lock is taken only while coreHandle is set. onPlaybackStateChanged makes the same
        // acquire(60000L) call when playback ends.
        if (service.coreHandle != null) {
            service.getWakeLock().acquire(60000L)
        }

        // PlaybackException.getErrorCodeName: an unlisted code of 1000000 or more is named
        // "custom error code", any other unlisted code "invalid error code".
        val errorName = error.errorCodeName
        // For example, code 1003 sends "Playback failed (ERROR_CODE_TIMEOUT)".
        service.sendMedia3Event("failed", detail = "Playback failed ($errorName)")
    }

    override fun onIsPlayingChanged(playing: Boolean) {
        service.updatePlaybackState()
        // Removing before posting leaves at most one queued cleanupRunnable. When not playing,
        // none is left queued.
        service.delayedHandler.removeCallbacks(service.cleanupRunnable)
        if (playing) {
            service.delayedHandler.post(service.cleanupRunnable)
        }
        service.updatePromotedChip()
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int,
    ) {
        // If both media items are null, they compare equal and "looped" is still sent.
        if (reason == 0 && oldPosition.mediaItem?.mediaId == newPosition.mediaItem?.mediaId) {
            service.sendMedia3Event("looped")
        }
        if (reason == 1) {
            // Positions are sent in seconds, for example 12500 becomes 12.5.
            service.sendMedia3Event("position", value = newPosition.positionMs / 1000.0)
        }
    }

    override fun onEvents(player: Player, events: Player.Events) {
        // Zero and negative durations are ignored. A duration equal to the stored timestamp is not
        // sent again, so repeated events stay quiet.
        if (player.getDuration() > 0 && player.getDuration() != service.timestamp) {
            service.timestamp = player.getDuration()
            // For example, 183000 is sent as 183.0.
            service.sendMedia3Event("duration", value = service.timestamp / 1000.0)
        }
    }

    override fun onPlayWhenReadyChanged(playing: Boolean, reason: Int) {
        // The value is 1.0 when paused and 0.0 when playing.
        service.sendMedia3Event("paused", value = if (playing) 0.0 else 1.0)
        service.updatePlaybackState()
    }

    override fun onPlaybackStateChanged(state: Int) {
        // Playback state is refreshed for every state, before the ended check.
        service.updatePlaybackState()
        if (state == 4 && service.coreHandle != null) {
            service.getWakeLock().acquire(60000L)
            service.sendMedia3Event("ended")
        }
    }

}
