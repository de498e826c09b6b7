/*
 * Gathers unrelated callbacks behind one single-argument function, chosen by the case number given
 * at construction. The cases report sync progress, pass an Int through, set a fixed graphics-layer
 * transform, do nothing, or build a SurfaceView for video. Unknown cases return Unit.
 */
package app.library

import android.content.Context
import android.graphics.Rect
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.compose.ui.graphics.GraphicsLayerScope
import org.json.JSONObject

class AppCallbacks(
    private val caseId: Int,
) : (Any?) -> Any? {

    override fun invoke(input: Any?): Any? {
        when (caseId) {
            0 -> {
                val progress = input as JSONObject
                val done = progress.optInt("done")
                val total = progress.optInt("total")
                // With a total of 0 the status keeps its old text, so a progress object without
                // counts never shows "0 of 0".
                if (total > 0) {
                    SessionManager.syncStatus.value = "Matching songs: $done of $total…"
                }
                return Unit
            }
            3 -> return input as Int
            4 -> {
                val scope = input as GraphicsLayerScope
                // Example: the layer is rotated by -12 degrees about the z axis, drawn at 1.5
                // times its size and at 42 percent opacity.
                scope.rotationZ = -12.0f
                scope.scaleX = 1.5f
                scope.scaleY = 1.5f
                scope.alpha = 0.42f
                return Unit
            }
            5 -> return Unit
            6 -> {
                val context = input as Context
                // Builds a SurfaceView and attaches the shared video player to its holder.
                val view = SurfaceView(context)
                // The player gets the holder of this same view, so it renders into the view that
                // is returned.
                PlaybackSettings.getPlayer().setVideoSurfaceHolder(view.holder)
                return view
            }
            else -> return Unit
        }
    }
}
