/*
 * Callback over two Compose states whose effect $id picks: clear one and bump a counter, write a
 * fixed pair of values, or either drop a flag or advance a list.
 */
package app.library;

import collections.Collections2;
import functions.ActionCallback;
import java.util.List;
import kotlin.Unit;
import runtime.MutableState;

public final class StateResetAction implements ActionCallback {
    public final int $id;
    public final MutableState first;
    public final MutableState second;

    public StateResetAction(MutableState firstState, MutableState secondState, int caseId) {
        this.$id = caseId;
        this.first = firstState;
        this.second = secondState;
    }

    @Override
    public final Object invoke() {
        switch (this.$id) {
            case 0:
                this.first.setValue(null);
                MutableState counterState = this.second;
                // second must hold a Number; 4 becomes 5, and Integer.MAX_VALUE wraps to
                // Integer.MIN_VALUE.
                counterState.setValue(Integer.valueOf(((Number) counterState.getValue()).intValue() + 1));
                return Unit.INSTANCE;
            case 1:
                this.first.setValue(0);
                this.second.setValue(1);
                return Unit.INSTANCE;
            // Any id other than 0 or 1 lands here; first must hold a Boolean and second a List.
            default:
                MutableState flagState = this.first;
                // Only one step happens per call: a true flag is cleared, and the list advances
                // only on a later call made while the flag is false.
                if (((Boolean) flagState.getValue()).booleanValue()) {
                    flagState.setValue(false);
                } else {
                    MutableState listState = this.second;
                    listState.setValue(Collections2.advance((List) listState.getValue()));
                }
                return Unit.INSTANCE;
        }
    }
}
