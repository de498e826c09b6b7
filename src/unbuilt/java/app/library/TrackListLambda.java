package app.library;

import functions.Block2;
import java.util.List;
import lang.Unit;
import runtime.ComposeRuntime;
import runtime.Composer;

public final class TrackListLambda implements Block2 {
    public final int $id;
    public final List items;
    public final boolean enabled;
    public final PlaybackState3 source;
    public final long time;

    public TrackListLambda(List list, boolean z, PlaybackState3 playbackState3, long j, int i, int i2) {
        this.$id = i2;
        this.items = list;
        this.enabled = z;
        this.source = playbackState3;
        this.time = j;
        this.$flag = i;
    }

    public final int $flag;

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        switch ($id) {
            case 0:
                Composer composer = (Composer) arg1;
                ((Number) arg2).intValue();
                // Bit 0 is forced on, so a stored $flag of 6 is passed as 7. Both $id branches
                // make the same showLyrics call with the same fields.
                int i = ComposeRuntime.updateChangedFlags(this.$flag | 0x1);
                PlaybackController.showLyrics(this.items, this.enabled, this.source, this.time, composer, i);
                return Unit.INSTANCE;
            default:
                Composer composer22 = (Composer) arg1;
                ((Number) arg2).intValue();
                int i2 = ComposeRuntime.updateChangedFlags(this.$flag | 0x1);
                PlaybackController.showLyrics(this.items, this.enabled, this.source, this.time, composer22, i2);
                return Unit.INSTANCE;
        }
    }
}
