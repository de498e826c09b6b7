/*
 * Implements a no-argument callback that writes an int into a shared MutableState. Mode 0 stores
 * the captured value outright. Every other mode adds one only while the state is below that value,
 * so the value acts as a ceiling.
 */
package app.library;

public final class CounterAction implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final int mode;
    public final int value;
    public final androidx.compose.runtime.MutableState state;

    public CounterAction(int value, androidx.compose.runtime.MutableState mutableState, int mode) {
        this.mode = mode;
        this.value = value;
        this.state = mutableState;
    }

    @Override
    public final kotlin.Unit invoke() {
        switch (this.mode) {
            case 0:
                this.state.setValue(Integer.valueOf(this.value));
                return kotlin.Unit.INSTANCE;
            default:
                androidx.compose.runtime.MutableState mutableState = this.state;
                // With value 5, a state of 3 becomes 4, while 5 or 6 is left unchanged.
                if (((Number) mutableState.getValue()).intValue() < this.value) {
                    mutableState.setValue(Integer.valueOf(((Number) mutableState.getValue()).intValue() + 1));
                }
                return kotlin.Unit.INSTANCE;
        }
    }
}
