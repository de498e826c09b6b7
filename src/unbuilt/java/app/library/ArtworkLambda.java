/*
 * Compose restart lambda that re-renders PlaybackController.SeekBar with the captured state and
 * time.
 */
package app.library;

import functions.Block2;
import kotlin.Unit;
import runtime.ComposeRuntime;
import androidx.compose.runtime.Composer;

public final class ArtworkLambda implements Block2 {
    public final PlaybackState3 source;
    public final long time;

    public ArtworkLambda(PlaybackState3 source, long time, int changed) {
        this.source = source;
        this.time = time;
        this.$flag = changed;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        Composer composer = (Composer) arg0;
        ((Number) arg1).intValue();
        // ORs bit 0 into the captured changed mask, so 6 becomes 7, before updateChangedFlags; the
        // int in arg1 is not forwarded.
        int changedFlags = ComposeRuntime.updateChangedFlags(this.$flag | 0x1);
        PlaybackController.SeekBar(this.source, this.time, composer, changedFlags);
        return Unit.INSTANCE;
    }

    public final int $flag;
}
