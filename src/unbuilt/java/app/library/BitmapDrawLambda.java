/*
 * Compose restart lambda that redraws PlaybackController.NowPlayingScreen with the captured
 * layout, bitmap, timestamp and done callback.
 */
package app.library;

import android.graphics.Bitmap;
import functions.ActionCallback;
import functions.Block2;
import kotlin.Unit;
import runtime.ComposeRuntime;
import androidx.compose.runtime.Composer;

public final class BitmapDrawLambda implements Block2 {
    public final PlaybackState3 layout;
    public final Bitmap bitmap;
    public final long timestamp;
    public final ActionCallback onDone;

    /**
     * The last constructor argument is not stored.
     */
    public BitmapDrawLambda(PlaybackState3 layout, Bitmap bitmap, long timestamp, ActionCallback onDone, int ignored) {
        this.layout = layout;
        this.bitmap = bitmap;
        this.timestamp = timestamp;
        this.onDone = onDone;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        Composer composer = (Composer) arg0;
        ((Number) arg1).intValue();
        // Uses the fixed mask 3081 rather than a captured one, so every redraw passes the same
        // changed flags.
        int changedFlags = ComposeRuntime.updateChangedFlags(3081);
        PlaybackController.NowPlayingScreen(this.layout, this.bitmap, this.timestamp, this.onDone, composer, changedFlags);
        return Unit.INSTANCE;
    }
}
