package app.library;

/**
 * Mode 0 sets the state to value. Other modes add one but never go past value: with value 5, 4
 * becomes 5 and then stays there.
 */
public final class CounterAction implements e9.a_2 {
    public final int mode;
    public final int value;
    public final o0.x0_2 state;

    public CounterAction(int value, o0.x0_2 mutableState, int mode) {
        this.mode = mode;
        this.value = value;
        this.state = mutableState;
    }

    @Override // e9.a_2
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                this.state.setValue(Integer.valueOf(this.value));
                return r8.o_2.a;
            default:
                o0.x0_2 mutableState = this.state;
                // A state already above value is left as it is, never lowered.
                if (((Number) mutableState.getValue()).intValue() < this.value) {
                    mutableState.setValue(Integer.valueOf(((Number) mutableState.getValue()).intValue() + 1));
                }
                return r8.o_2.a;
        }
    }
}
