/*
 * Holds a bitmap, a Modifier target and a width. On invoke it hands them, with the Composer, to
 * BitmapLoader.drawCover and returns Unit.
 */
package app.library;

import android.graphics.Bitmap;
import app.music.actions.Modifier;
import functions.Block2;
import kotlin.Unit;
import runtime.ComposeRuntime;
import androidx.compose.runtime.Composer;

public final class BitmapTargetLambda implements Block2 {
    public final Bitmap bitmap;
    public final Modifier target;
    public final int width;

    /**
     * No argument is checked, so a null bitmap or modifier is stored and passed on as is.
     */
    public BitmapTargetLambda(Bitmap bitmap, Modifier modifier, int coverWidth, int changed) {
        this.bitmap = bitmap;
        this.target = modifier;
        this.width = coverWidth;
        this.$flag = changed;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        // arg0 must be a Composer and arg1 a Number. The int value of arg1 is read but not used.
        Composer composer = (Composer) arg0;
        ((Number) arg1).intValue();
        // Bit 0 is always set, so a stored $flag of 0 becomes 1. width passes through to drawCover
        // unchanged.
        int changedFlags = ComposeRuntime.updateChangedFlags(this.$flag | 0x1);
        BitmapLoader.drawCover(this.bitmap, this.target, this.width, composer, changedFlags);
        return Unit.INSTANCE;
    }

    public final int $flag;
}
