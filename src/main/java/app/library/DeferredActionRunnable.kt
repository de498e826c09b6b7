package app.library

import app.sona.music.PlaybackService

/**
 * Runs the action chosen by kind. target must have the type that branch casts to, or the cast
 * throws.
 */
class DeferredActionRunnable(
    val kind: Int,
    val target: Any
) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            // Report the playback position while playing, then poll again
            0 -> {
                val service = target as PlaybackService
                // Re-posts every 300 ms only while the player is playing; once not, polling stops
                // until posted again. A position of 12500 ms is sent as 12.5.
                if (service.exoPlayer.isPlaying) {
                    service.sendMedia3Event(
                        "position",
                        service.exoPlayer.currentPosition / 1000.0
                    )
                    service.delayedHandler.postDelayed(this, 300L)
                }
            }

        }
    }
}
