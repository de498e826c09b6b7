/*
 * Callback that, when invoked, sets PlaybackSettings' video mode to the flag captured at
 * construction.
 */
package app.library;

import functions.ActionCallback;
import kotlin.Unit;

public final class EnabledAction implements ActionCallback {
    public final boolean enabled;

    public EnabledAction(boolean isEnabled) {
        this.enabled = isEnabled;
    }

    @Override
    public final Object invoke() {
        PlaybackSettings.setVideoMode(this.enabled);
        return Unit.INSTANCE;
    }
}
