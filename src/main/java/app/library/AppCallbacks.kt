package app.library

import android.content.Context
import android.graphics.Rect
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import org.json.JSONObject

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
            else -> return Unit
        }
    }
}
