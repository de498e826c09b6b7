package app.library

import android.util.SparseBooleanArray
import app.sona.music.PlaybackService

class PlaybackSessionCallback(
    private val service: PlaybackService,
    player: r4.f0_2,
) : a3.f_2(3, player) {
    override fun D(): k4.s0_2 {
        val base = (b as k4.w0_2).D()
        val builder = CommandsBuilder()
        builder.addFlags(base.a)
        n4.b_2.h(!builder.buildCalled)
        (builder.flags as SparseBooleanArray).delete(20)
        builder.addAll(9, 8, 7, 6)
        return k4.s0_2(builder.build())
    }

    override fun E0() {
        PlaybackService.postEvent(service, "prev_track")
    }

    override fun I() {
        PlaybackService.postEvent(service, "next_track")
    }

    override fun L0(
        command: Int
    ): Boolean = D().a(command)

    override fun T() {
        PlaybackService.postEvent(service, "prev_track")
    }

    override fun V() {
        val decoder = service.decoder
        val inactive = decoder.e() == 4 || decoder.K0() == null
        if (inactive) {
            return
        }
        // With the decoder inactive, the base handling is skipped entirely.
        super.V()
    }

    override fun d() {
        service.decoder.i()
    }

    override fun f() {
        if (!service.keepAliveOnRemove) {
            val decoder = service.decoder
            val inactive = decoder.e() == 4 || decoder.K0() == null
            if (!inactive) {
                super.f()
                return
            }
        }
        // Reached when keepAliveOnRemove is set or the decoder is inactive. The service then
        // toggles pause itself instead of the base handling.
        PlaybackService.postEvent(service, "toggle_pause")
    }

    override fun y0() {
        PlaybackService.postEvent(service, "next_track")
    }
}
