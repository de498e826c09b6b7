/*
 * Suspend lambda with two bodies, chosen by which constructor ran. Mode 0 sends a toggle_pause
 * engine command when its flag is set and the state holds a playing PlaybackState3. Mode 1 clears
 * the state to null if it holds a value. invoke rebuilds a copy through create with the same
 * captured values and runs its body at once.
 */
package app.library;

public final class TogglePauseSuspend extends x8.i_2 implements e9.e_2 {
    public final int mode;
    public final androidx.compose.runtime.MutableState state;
    /**
     * Only mode 0 tests this flag; mode 1 carries it through create but never reads it.
     */
    public final boolean pauseOnToggle;

    public TogglePauseSuspend(boolean pauseOnToggle, androidx.compose.runtime.MutableState targetState, v8.c_2 continuation) {
        super(2, continuation);
        this.mode = 0;
        this.pauseOnToggle = pauseOnToggle;
        this.state = targetState;
    }

    @Override
    public final v8.c_2 create(Object value, v8.c_2 continuation) {
        switch (this.mode) {
            case 0:
                return new TogglePauseSuspend(this.pauseOnToggle, this.state, continuation);
            default:
                // The swapped argument order selects the mode-1 constructor, so re-creation keeps
                // the mode.
                return new TogglePauseSuspend(this.state, this.pauseOnToggle, continuation);
        }
    }

    @Override // e9.e_2
    public final Object invoke(Object p1, Object p2) {
        switch (this.mode) {
            case 0: {
                n9.t_2 scope = (n9.t_2) p1;
                v8.c_2 continuation = (v8.c_2) p2;
                TogglePauseSuspend next = (TogglePauseSuspend) create(scope, continuation);
                r8.o_2 unit = r8.o_2.a;
                // invokeSuspend is called directly, so the body runs in the caller's frame, and
                // its own return value is replaced by Unit.
                next.invokeSuspend(unit);
                return unit;
            }
            default: {
                n9.t_2 scope = (n9.t_2) p1;
                v8.c_2 continuation = (v8.c_2) p2;
                TogglePauseSuspend next = (TogglePauseSuspend) create(scope, continuation);
                r8.o_2 unit = r8.o_2.a;
                next.invokeSuspend(unit);
                return unit;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int currentMode = this.mode;
        r8.o_2 unit = r8.o_2.a;
        androidx.compose.runtime.MutableState targetState = this.state;
        switch (currentMode) {
            case 0:
                l9.h.E(result);
                if (this.pauseOnToggle) {
                    // debug is read but not used.
                    boolean debug = AccountScreens.debugMode;
                    // The state must hold a PlaybackState3 in mode 0. The command goes out only
                    // when playing is true, so a paused player gets no toggle here.
                    if (((PlaybackState3) targetState.getValue()).playing) {
                        AccountScreens.launchEngineCommand("toggle_pause");
                    }
                }
                return unit;
            default:
                l9.h.E(result);
                // The value is cast to x.k_2 only for the null check; a state that is already null
                // is not written again.
                if (((x.k_2) targetState.getValue()) != null) {
                    targetState.setValue(null);
                }
                return unit;
        }
    }

    /**
     * Same parameter types as the mode-0 constructor in the other order; the order alone decides
     * which mode is built.
     */
    public TogglePauseSuspend(androidx.compose.runtime.MutableState targetState, boolean pauseOnToggle, v8.c_2 continuation) {
        super(2, continuation);
        this.mode = 1;
        this.state = targetState;
        this.pauseOnToggle = pauseOnToggle;
    }
}
