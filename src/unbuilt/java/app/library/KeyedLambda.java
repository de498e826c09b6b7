/*
 * Compose restart lambda shared by two composables: $id 0 re-renders
 * PlaybackController.settingsScaffold and $id 1 re-renders IconLabelRow. Each constructor fixes
 * $id and stores a differently typed argument in the untyped $flag, so invoke must cast $flag back
 * to the type that goes with $id.
 */
package app.library;

import composables.ContentBuilder;
import functions.ActionCallback;
import functions.Block2;
import kotlin.Unit;
import runtime.ComposeRuntime;
import androidx.compose.runtime.Composer;
import vectors.Function2Holder;

public final class KeyedLambda implements Block2 {
    public final String key;
    public final ActionCallback callback;

    public KeyedLambda(String key, ActionCallback callback, ContentBuilder contentBuilder, int changed) {
        this.$id = 0;
        this.key = key;
        this.callback = callback;
        // $flag holds the content builder in this constructor; the changed mask goes in $result.
        this.$flag = contentBuilder;
        this.$result = changed;
    }

    public final int $result;
    public final int $id;
    public final Object $flag;

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        switch ($id) {
            case 0:
                ContentBuilder contentBuilder = (ContentBuilder) $flag;
                Composer composer = (Composer) arg0;
                ((Number) arg1).intValue();
                // Bit 0 is ORed into the saved mask in both branches, so 4 becomes 5 before
                // updateChangedFlags.
                int changedFlags = ComposeRuntime.updateChangedFlags($result | 0x1);
                PlaybackController.settingsScaffold(key, callback, contentBuilder, composer, changedFlags);
                break;
            default:
                // Any $id other than 0 lands here and needs $flag to hold a Function2Holder.
                Function2Holder function2Holder = (Function2Holder) $flag;
                Composer composer2 = (Composer) arg0;
                ((Number) arg1).intValue();
                int changedFlags2 = ComposeRuntime.updateChangedFlags($result | 0x1);
                PlaybackController.IconLabelRow(key, function2Holder, callback, composer2, changedFlags2);
                break;
        }
        return Unit.INSTANCE;
    }

    /**
     * Argument order differs from the other constructor: the holder comes before the callback.
     */
    public KeyedLambda(String key, Function2Holder function2Holder, ActionCallback callback, int changed) {
        this.$id = 1;
        this.key = key;
        this.$flag = function2Holder;
        this.callback = callback;
        this.$result = changed;
    }
}
