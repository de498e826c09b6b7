package app.library

import app.sona.music.PlaybackService
import k4.p0_2
import k4.t0_2
import k4.u0_2
import k4.v0_2
import k4.w0_2

class PlaybackListener(private val service: PlaybackService) : u0_2 {

    // Playback error: reports the name of the error code
    override fun F(error: p0_2) {
        // The wake lock is taken only while sessionInfo is set. z makes the same acquire(60000L)
        // call when playback ends.
        if (service.sessionInfo != null) {
            service.getWakeLock().acquire(60000L)
        }

        val errorCode = error.l
        // Each case is a distinct constant, so branch order does not matter. An unlisted code of
        // 1000000 or more is named "custom error code". Any other unlisted code, such as -1 or
        // 999, is named "invalid error code".
        val errorName = when (errorCode) {
            5001 -> "ERROR_CODE_AUDIO_TRACK_INIT_FAILED"
            5002 -> "ERROR_CODE_AUDIO_TRACK_WRITE_FAILED"
            5003 -> "ERROR_CODE_AUDIO_TRACK_OFFLOAD_WRITE_FAILED"
            5004 -> "ERROR_CODE_AUDIO_TRACK_OFFLOAD_INIT_FAILED"
            1001 -> "ERROR_CODE_REMOTE_ERROR"
            1002 -> "ERROR_CODE_BEHIND_LIVE_WINDOW"
            1003 -> "ERROR_CODE_TIMEOUT"
            1000 -> "ERROR_CODE_UNSPECIFIED"
            2004 -> "ERROR_CODE_IO_BAD_HTTP_STATUS"
            2007 -> "ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED"
            2005 -> "ERROR_CODE_IO_FILE_NOT_FOUND"
            2003 -> "ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE"
            2001 -> "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED"
            2002 -> "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT"
            2006 -> "ERROR_CODE_IO_NO_PERMISSION"
            2008 -> "ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE"
            2000 -> "ERROR_CODE_IO_UNSPECIFIED"
            4004 -> "ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES"
            4005 -> "ERROR_CODE_DECODING_FORMAT_UNSUPPORTED"
            3001 -> "ERROR_CODE_PARSING_CONTAINER_MALFORMED"
            3002 -> "ERROR_CODE_PARSING_MANIFEST_MALFORMED"
            3003 -> "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED"
            3004 -> "ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED"
            4001 -> "ERROR_CODE_DECODER_INIT_FAILED"
            4002 -> "ERROR_CODE_DECODER_QUERY_FAILED"
            4003 -> "ERROR_CODE_DECODING_FAILED"
            4006 -> "ERROR_CODE_DECODING_RESOURCES_RECLAIMED"
            6003 -> "ERROR_CODE_DRM_CONTENT_ERROR"
            6007 -> "ERROR_CODE_DRM_DEVICE_REVOKED"
            6005 -> "ERROR_CODE_DRM_DISALLOWED_OPERATION"
            6004 -> "ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED"
            6008 -> "ERROR_CODE_DRM_LICENSE_EXPIRED"
            6002 -> "ERROR_CODE_DRM_PROVISIONING_FAILED"
            6001 -> "ERROR_CODE_DRM_SCHEME_UNSUPPORTED"
            6006 -> "ERROR_CODE_DRM_SYSTEM_ERROR"
            6000 -> "ERROR_CODE_DRM_UNSPECIFIED"
            -110 -> "ERROR_CODE_CONTENT_ALREADY_PLAYING"
            -109 -> "ERROR_CODE_END_OF_PLAYLIST"
            -108 -> "ERROR_CODE_SETUP_REQUIRED"
            -107 -> "ERROR_CODE_SKIP_LIMIT_REACHED"
            -103 -> "ERROR_CODE_PREMIUM_ACCOUNT_REQUIRED"
            -102 -> "ERROR_CODE_AUTHENTICATION_EXPIRED"
            -2 -> "ERROR_CODE_INVALID_STATE"
            -3 -> "ERROR_CODE_BAD_VALUE"
            -104 -> "ERROR_CODE_CONCURRENT_STREAM_LIMIT"
            -100 -> "ERROR_CODE_DISCONNECTED"
            -6 -> "ERROR_CODE_NOT_SUPPORTED"
            -105 -> "ERROR_CODE_PARENTAL_CONTROL_RESTRICTED"
            -4 -> "ERROR_CODE_PERMISSION_DENIED"
            7001 -> "ERROR_CODE_VIDEO_FRAME_PROCESSING_FAILED"
            7000 -> "ERROR_CODE_VIDEO_FRAME_PROCESSOR_INIT_FAILED"
            -106 -> "ERROR_CODE_NOT_AVAILABLE_IN_REGION"
            1004 -> "ERROR_CODE_FAILED_RUNTIME_CHECK"
            else -> if (errorCode >= 1000000) "custom error code" else "invalid error code"
        }
        // For example, code 1003 sends "Playback failed (ERROR_CODE_TIMEOUT)".
        service.sendMedia3Event("failed", desc = "Playback failed ($errorName)")
    }

    override fun U(playing: Boolean) {
        PlaybackService.updatePlaybackState(service)
        // Removing before posting leaves at most one queued cleanupRunnable. When not playing,
        // none is left queued.
        service.delayedHandler.removeCallbacks(service.cleanupRunnable)
        if (playing) {
            service.delayedHandler.post(service.cleanupRunnable)
        }
        service.updatePromotedChip()
    }

    override fun L(
        reason: Int,
        oldPosition: v0_2,
        newPosition: v0_2,
    ) {
        // If both c values are null, they compare equal and "looped" is still sent.
        if (reason == 0 && oldPosition.c?.a == newPosition.c?.a) {
            service.sendMedia3Event("looped")
        }
        if (reason == 1) {
            // Positions are sent in seconds, for example 12500 becomes 12.5.
            service.sendMedia3Event("position", value = newPosition.f / 1000.0)
        }
    }

    override fun k(player: w0_2, events: t0_2) {
        // Zero and negative durations are ignored. A duration equal to the stored timestamp is not
        // sent again, so repeated events stay quiet.
        if (player.getDuration() > 0 && player.getDuration() != service.timestamp) {
            service.timestamp = player.getDuration()
            // For example, 183000 is sent as 183.0.
            service.sendMedia3Event("duration", value = service.timestamp / 1000.0)
        }
    }

    override fun w(reason: Int, playing: Boolean) {
        // The value is 1.0 when paused and 0.0 when playing.
        service.sendMedia3Event("paused", value = if (playing) 0.0 else 1.0)
        PlaybackService.updatePlaybackState(service)
    }

    override fun z(state: Int) {
        // Playback state is refreshed for every state, before the ended check.
        PlaybackService.updatePlaybackState(service)
        if (state == 4 && service.sessionInfo != null) {
            service.getWakeLock().acquire(60000L)
            service.sendMedia3Event("ended")
        }
    }

}
