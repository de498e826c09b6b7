package app.library;

import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

@SuppressWarnings("unchecked")
public final class TwoStateAction implements Function0<Unit> {
    public final int $id;
    public final Object first;
    public final Object second;

    public TwoStateAction(int i, Object obj, Object obj2) {
        this.$id = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final Unit invoke() {
        Unit unit = Unit.INSTANCE;
        // For case 0, first must be a function taking a String. For any other id, first must be a
        // ChipItem and second a MutableState that receives its params.
        switch (this.$id) {
            case 0:
                ((Function1<String, Unit>) this.first).invoke((String) this.second);
                return unit;
            default:
                MutableState mutableState = (MutableState) this.second;
                String str = ((ChipItem) this.first).getParams();
                boolean debugMode = PlaybackController.INSTANCE.getDebugMode();
                mutableState.setValue(str);
                return unit;
        }
    }
}
