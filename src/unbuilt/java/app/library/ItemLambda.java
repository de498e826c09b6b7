/*
 * Keeps a track and a callback. When invoked with a Composer, it calls
 * PlaybackController.AddToPlaylistDialog for that track and returns Unit.
 */
package app.library;

import functions.ActionCallback;
import functions.Block2;
import kotlin.Unit;
import runtime.ComposeRuntime;
import androidx.compose.runtime.Composer;

public final class ItemLambda implements Block2 {
    public final int $id;
    public final Track item;
    public final ActionCallback callback;

    /**
     * i2 selects $id. Case 0 and the default branch run identical code, so any value gives the
     * same result.
     */
    public ItemLambda(Track item, ActionCallback actionCallback, int i, int i2) {
        this.$id = i2;
        this.item = item;
        this.callback = actionCallback;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        // In either branch, arg1 must be a Number and arg0 a Composer, or a ClassCastException is
        // thrown.
        switch (this.$id) {
            case 0:
                ((Number) arg1).intValue();
                // Both branches pass the fixed value 57. The constructor's third int is not
                // stored, so it has no effect on the flags.
                int i = ComposeRuntime.updateChangedFlags(57);
                PlaybackController.AddToPlaylistDialog(this.item, this.callback, (Composer) arg0, i);
                return Unit.INSTANCE;
            default:
                ((Number) arg1).intValue();
                int i2 = ComposeRuntime.updateChangedFlags(57);
                PlaybackController.AddToPlaylistDialog(this.item, this.callback, (Composer) arg0, i2);
                return Unit.INSTANCE;
        }
    }
}
