/*
 * Captures a list, a boolean, a playback state, a long and an int. On invoke it passes them, with
 * the Composer, to PlaybackController.showLyrics and returns Unit. The int $flag is used only to
 * derive the changed flags.
 */
package app.library;

import functions.Block2;
import java.util.List;
import kotlin.Unit;
import runtime.ComposeRuntime;
import androidx.compose.runtime.Composer;

public final class TrackListLambda implements Block2 {
    public final int $id;
    public final List items;
    public final boolean enabled;
    public final PlaybackState3 source;
    public final long time;

    /**
     * Parameter names differ from field names: lines goes to items, synced to enabled, playback to
     * source, accentColor to time, flags to $flag and caseId to $id.
     */
    public TrackListLambda(List lines, boolean synced, PlaybackState3 playback, long accentColor, int flags, int caseId) {
        this.$id = caseId;
        this.items = lines;
        this.enabled = synced;
        this.source = playback;
        this.time = accentColor;
        this.$flag = flags;
    }

    public final int $flag;

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        // In either branch, arg1 must be a Composer and arg2 a Number. The unboxed int is
        // discarded.
        switch ($id) {
            case 0:
                Composer composer = (Composer) arg1;
                ((Number) arg2).intValue();
                // Bit 0 is forced on, so a stored $flag of 6 is passed as 7. Both $id branches
                // make the same showLyrics call with the same fields.
                int changedFlags = ComposeRuntime.updateChangedFlags(this.$flag | 0x1);
                PlaybackController.showLyrics(this.items, this.enabled, this.source, this.time, composer, changedFlags);
                return Unit.INSTANCE;
            default:
                Composer composerArg = (Composer) arg1;
                ((Number) arg2).intValue();
                int updatedFlags = ComposeRuntime.updateChangedFlags(this.$flag | 0x1);
                PlaybackController.showLyrics(this.items, this.enabled, this.source, this.time, composerArg, updatedFlags);
                return Unit.INSTANCE;
        }
    }
}
