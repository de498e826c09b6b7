package app.library

import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import app.sona.music.PlaybackService

class PlaybackSessionCallback(
    private val service: PlaybackService,
    player: ExoPlayer,
) : ForwardingPlayer(player) {
    override fun getAvailableCommands(): Player.Commands {
        val base = wrappedPlayer.availableCommands
        val builder = Player.Commands.Builder()
        builder.addAll(base)
        // 20 is COMMAND_CHANGE_MEDIA_ITEMS. 9, 8, 7 and 6 (seek to next/previous) are always
        // offered; the overrides below send them to the engine.
        builder.remove(20)
        builder.addAll(9, 8, 7, 6)
        return builder.build()
    }

    override fun seekToPrevious() {
        PlaybackService.postEvent(service, "prev_track")
    }

    override fun seekToNext() {
        PlaybackService.postEvent(service, "next_track")
    }

    override fun isCommandAvailable(
        command: Int
    ): Boolean = availableCommands.contains(command)

    override fun seekToPreviousMediaItem() {
        PlaybackService.postEvent(service, "prev_track")
    }

    override fun seekToDefaultPosition() {
        val exoPlayer = service.exoPlayer
        val inactive = exoPlayer.playbackState == 4 || exoPlayer.currentMediaItem == null
        if (inactive) {
            return
        }
        // With the player inactive, the base handling is skipped entirely.
        super.seekToDefaultPosition()
    }

    override fun stop() {
        service.exoPlayer.pause()
    }

    override fun play() {
        if (!service.keepAliveOnRemove) {
            val exoPlayer = service.exoPlayer
            val inactive = exoPlayer.playbackState == 4 || exoPlayer.currentMediaItem == null
            if (!inactive) {
                super.play()
                return
            }
        }
        // Reached when keepAliveOnRemove is set or the player is inactive. The service then
        // toggles pause itself instead of the base handling.
        PlaybackService.postEvent(service, "toggle_pause")
    }

    override fun seekToNextMediaItem() {
        PlaybackService.postEvent(service, "next_track")
    }
}
