package app.library;

import functions.ActionCallback;
import lang.Unit;

public final class EnabledAction implements ActionCallback {
    public final boolean enabled;

    public EnabledAction(boolean z) {
        this.enabled = z;
    }

    @Override
    public final Object invoke() {
        PlaybackSettings playbackSettings = PlaybackSettings.INSTANCE;
        // The captured value is applied as given, with no toggling, and the call always returns
        // Unit.
        PlaybackSettings.setVideoMode(this.enabled);
        return Unit.INSTANCE;
    }
}
