/*
 * Stores a playback state, a bitmap and a callback. When invoked with a Composer and a boxed int,
 * it passes them to PlaybackController.MiniPlayer and returns Unit. The constructor sets the $id
 * that invoke reads.
 */
package app.library;

import android.graphics.Bitmap;
import functions.ActionCallback;
import functions.Block2;
import kotlin.Unit;
import runtime.ComposeRuntime;
import androidx.compose.runtime.Composer;

public final class ArtworkBlockLambda implements Block2 {
    public final int $id;
    public final PlaybackState3 source;
    public final Bitmap bitmap;
    public final ActionCallback callback;

    /**
     * i2 becomes $id. Any value other than 0 takes the default branch, which behaves exactly like
     * case 0.
     */
    public ArtworkBlockLambda(PlaybackState3 source, Bitmap bitmap, ActionCallback actionCallback, int i, int i2) {
        this.$id = i2;
        this.source = source;
        this.bitmap = bitmap;
        this.callback = actionCallback;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        // Callers must pass a Composer as arg0 and a Number as arg1, or a ClassCastException is
        // thrown before MiniPlayer runs.
        switch (this.$id) {
            case 0:
                ((Number) arg1).intValue();
                // The flags come from the constant 393, and the constructor's fourth int is
                // dropped. Both $id branches make the same MiniPlayer call.
                int i = ComposeRuntime.updateChangedFlags(393);
                PlaybackController.MiniPlayer(this.source, this.bitmap, this.callback, (Composer) arg0, i);
                return Unit.INSTANCE;
            default:
                ((Number) arg1).intValue();
                int i2 = ComposeRuntime.updateChangedFlags(393);
                PlaybackController.MiniPlayer(this.source, this.bitmap, this.callback, (Composer) arg0, i2);
                return Unit.INSTANCE;
        }
    }
}
