/*
 * Packs one of several small actions into a no-argument function whose behaviour kind picks when
 * invoked: build a media controller, run a callback, start a coroutine, clamp a number, or hand
 * the argument back.
 */
package app.library;

import android.app.Activity;
import android.content.ComponentName;
import androidx.media3.session.MediaController;
import androidx.media3.session.SessionToken;
import app.core.BackgroundTask;
import app.sona.music.MainActivity;
import app.sona.music.PlaybackService;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

public final class ActionDispatcher implements Function0<Object> {
    public final int kind;
    public final Object target;

    public ActionDispatcher(int actionKind, Object argument) {
        this.kind = actionKind;
        this.target = argument;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        Object argument = this.target;
        // kind also fixes the type of target: MainActivity, a function, a scope, Number or
        // Activity, and the default returns target unchanged.
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) argument;
                // The controller to PlaybackService; MainActivity waits for it on the main thread.
                return new MediaController.Builder(mainActivity, new SessionToken(mainActivity, new ComponentName(mainActivity, PlaybackService.class))).buildAsync();
            case 1:
                ((Function0) argument).invoke();
                return unit;
            case 2:
                // Starts SubscriptionCheckSuspend in the given scope; the returned Deferred is
                // dropped, so invoke returns Unit at once without waiting for it.
                BuildersKt.async((CoroutineScope) argument, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SubscriptionCheckSuspend(2, null, 2));
                return unit;
            case 3:
                // Clamps from below only: 0.02 becomes 0.05, while 0.8 and even 3.0 pass through
                // unchanged.
                float floatValue = ((Number) argument).floatValue();
                return Float.valueOf(floatValue < 0.05f ? 0.05f : floatValue);
            case 4:
                // Runs the task in PlaybackStore's own scope, not a caller's, with the argument
                // cast to Activity.
                BuildersKt.async(PlaybackStore.INSTANCE.getScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new BackgroundTask((Activity) argument, null, 3));
                return unit;
            default:
                return argument;
        }
    }
}
