/*
 * Captures a track, an enabled flag, a nested Block2 and a callback. On invoke it calls
 * PlaybackController.TrackRow with them and the Composer, then returns Unit.
 */
package app.library;

import functions.ActionCallback;
import functions.Block2;
import kotlin.Unit;
import runtime.ComposeRuntime;
import androidx.compose.runtime.Composer;

public final class BlockLambda implements Block2 {
    public final Track item;
    public final boolean enabled;
    public final Block2 block;
    public final ActionCallback callback;
    public final int count;

    /**
     * The six arguments map one-to-one onto fields, with i2 stored as count. None of them is
     * validated.
     */
    public BlockLambda(Track item, boolean isEnabled, Block2 block2, ActionCallback callback, int changed, int i2) {
        this.item = item;
        this.enabled = isEnabled;
        this.block = block2;
        this.callback = callback;
        this.$flag = changed;
        this.count = i2;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        // A non-Composer arg0 or a non-Number arg1 makes the casts throw before TrackRow is
        // reached.
        Composer composer = (Composer) arg0;
        ((Number) arg1).intValue();
        int changedFlags = ComposeRuntime.updateChangedFlags(this.$flag | 0x1);
        // count comes after the computed flags in this call. $flag only feeds those flags, with
        // bit 0 set, so 4 becomes 5.
        PlaybackController.TrackRow(this.item, this.enabled, this.block, this.callback, composer, changedFlags, this.count);
        return Unit.INSTANCE;
    }

    public final int $flag;
}
