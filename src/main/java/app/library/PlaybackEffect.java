/*
 * Collects a flow. In mode 0, the captured target is treated as a PlaybackService and asked to
 * refresh its promoted chip on every emission, whatever value arrives. Other modes return Unit
 * without acting.
 */
package app.library;

import app.sona.music.PlaybackService;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Mode 0 reads each collected value as a Boolean and ignores it.
 */
public final class PlaybackEffect implements FlowCollector<Object> {
    public final int mode;
    public final Object target;

    public PlaybackEffect(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object emit(Object value, Continuation<? super Unit> continuation) {
        int currentMode = this.mode;
        Unit unit = Unit.INSTANCE;
        Object target = this.target;
        switch (currentMode) {
            case 0: {
                ((Boolean) value).booleanValue();
                // The cast throws ClassCastException if mode 0 was built with a target that is not
                // a PlaybackService.
                PlaybackService service = (PlaybackService) target;
                service.updatePromotedChip();
                return unit;
            }
            default:
                return unit;
        }
    }
}
