package app.library

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import org.json.JSONObject
import uniffi.encore_ffi.EncoreCore
import uniffi.encore_ffi.RustBuffer

class AppCallbacks(
    private val caseId: Int,
) : (Any?) -> Any? {

    override fun invoke(p: Any?): Any? {
        when (caseId) {
            0 -> {
                val progress = p as JSONObject
                val done = progress.optInt("done")
                val total = progress.optInt("total")
                // Progress with a zero or missing total is not posted, so "0 of 0" never appears.
                if (total > 0) {
                    LibraryStatus.message.post("Matching songs: $done of $total…")
                }
                return Unit
            }
            1 -> return a0.c_2(g9.a_2.a(2))
            2 -> return a0.c_2(g9.a_2.a(2))
            // Returns the argument unchanged; a non-Int throws ClassCastException.
            3 -> return p as Int
            4 -> {
                val scope = p as h1.n0_2
                scope.g(-12.0f)
                scope.h(1.5f)
                scope.j(1.5f)
                scope.c(0.42f)
                return Unit
            }
            // Ignores its argument; SyncLambda cases 3 and 4 pass this no-op.
            5 -> return Unit
            6 -> {
                val context = p as Context
                // Builds a SurfaceView and attaches the shared player to its holder; a null holder
                // leaves the player with no surface and a 0×0 size.
                val view = SurfaceView(context)
                val player = PlayerHolder.player() as r4.f0_2
                player.u1()
                val holder: SurfaceHolder? = view.holder
                player.u1()
                if (holder == null) {
                    player.u1()
                    player.l1()
                    player.o1(null)
                    player.h1(0, 0)
                } else {
                    player.l1()
                    player.S = true
                    player.R = holder
                    // The callback is registered before the surface is read, so later surface
                    // changes still reach the player.
                    holder.addCallback(player.z)
                    val surface: Surface? = holder.surface
                    // A missing or invalid surface is treated like none: null surface and 0×0.
                    if (surface != null && surface.isValid) {
                        player.o1(surface)
                        val surfaceFrame: Rect = holder.surfaceFrame
                        // A 1080×608 frame, for example, gives h1(1080, 608).
                        player.h1(surfaceFrame.width(), surfaceFrame.height())
                    } else {
                        player.o1(null)
                        player.h1(0, 0)
                    }
                }
                return view
            }
            7 -> {
                // The cast only checks the type; the result is always true.
                p as Resources
                return true
            }
            8 -> return p == null
            // Returns null when the value is not an n9.p_2; a non-v8.f_2 argument throws.
            9 -> return (p as v8.f_2) as? n9.p_2
            // Cases 10 and up forward to EncoreCore: Long handles go to free calls, RustBuffer
            // values to lift calls, Unit to ignore calls.
            10 -> return EncoreCore.liftInvoke(p as RustBuffer.ByValue)
            11 -> return EncoreCore.freeSetSetting(p as Long)
            12 -> return EncoreCore.ignoreSetSetting(p as Unit)
            13 -> return EncoreCore.freeResolveStream(p as Long)
            14 -> return EncoreCore.liftResolveStream(p as RustBuffer.ByValue)
            15 -> return EncoreCore.freeNextTrack(p as Long)
            16 -> return EncoreCore.ignoreNextTrack(p as Unit)
            17 -> return EncoreCore.freePlay(p as Long)
            18 -> return EncoreCore.ignorePlay(p as Unit)
            19 -> return EncoreCore.freePlayIndex(p as Long)
            20 -> return EncoreCore.ignorePlayIndex(p as Unit)
            21 -> return EncoreCore.freeToggleShuffle(p as Long)
            22 -> return EncoreCore.ignoreToggleShuffle(p as Unit)
            23 -> return EncoreCore.freeLikedSongs(p as Long)
            24 -> return EncoreCore.liftLikedSongsJson(p as RustBuffer.ByValue)
            25 -> return EncoreCore.freeSetRepeat(p as Long)
            26 -> return EncoreCore.freeLike(p as Long)
            27 -> return EncoreCore.ignoreSetRepeat(p as Unit)
            28 -> return EncoreCore.freeCreatePlaylist(p as Long)
            else -> return EncoreCore.liftCreatePlaylist(p as RustBuffer.ByValue)
        }
    }
}
