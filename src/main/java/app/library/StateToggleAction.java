package app.library;

import kotlin.Unit;
import androidx.compose.runtime.MutableState;

public final class StateToggleAction implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final MutableState state;

    public StateToggleAction(MutableState mutableState, int caseId) {
        this.caseId = caseId;
        this.state = mutableState;
    }

    public final int caseId;

    @Override
    public final Unit invoke() {
        // The type written to state depends on caseId. Ids 0 to 2 write a Boolean, 3 writes a Float
        // and any other id writes null.
        switch (caseId) {
            case 0:
                state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 1:
                state.setValue(Boolean.FALSE);
                // The state flag is cleared before clearSession(true) runs.
                SessionManager.INSTANCE.clearSession(true);
                return Unit.INSTANCE;
            case 2:
                state.setValue(Boolean.TRUE);
                return Unit.INSTANCE;
            case 3:
                state.setValue(Float.valueOf(0.0f));
                return Unit.INSTANCE;
            default:
                state.setValue(null);
                return Unit.INSTANCE;
        }
    }
}
