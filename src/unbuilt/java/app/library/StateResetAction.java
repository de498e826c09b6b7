package app.library;

import collections.Collections2;
import functions.ActionCallback;
import java.util.List;
import lang.Unit;
import runtime.MutableState;

public final class StateResetAction implements ActionCallback {
    public final int $id;
    public final MutableState first;
    public final MutableState second;

    public StateResetAction(MutableState mutableState, MutableState mutableState2, int i) {
        this.$id = i;
        this.first = mutableState;
        this.second = mutableState2;
    }

    @Override
    public final Object invoke() {
        switch (this.$id) {
            case 0:
                this.first.setValue(null);
                MutableState mutableState = this.second;
                // First is cleared before the counter moves. Second must hold a Number, and 3
                // becomes 4.
                mutableState.setValue(Integer.valueOf(((Number) mutableState.getValue()).intValue() + 1));
                return Unit.INSTANCE;
            case 1:
                this.first.setValue(0);
                this.second.setValue(1);
                return Unit.INSTANCE;
            default:
                // If first holds true, it is only cleared. Second's list advances only when first
                // is already false.
                MutableState mutableState2 = this.first;
                if (((Boolean) mutableState2.getValue()).booleanValue()) {
                    mutableState2.setValue(false);
                } else {
                    MutableState mutableState3 = this.second;
                    mutableState3.setValue(Collections2.advance((List) mutableState3.getValue()));
                }
                return Unit.INSTANCE;
        }
    }
}
