package app.library;

import functions.ActionCallback;
import functions.Block;
import lang.Unit;
import runtime.MutableState;

public final class TwoStateAction implements ActionCallback {
    public final int $id;
    public final Object first;
    public final Object second;

    public TwoStateAction(int i, Object obj, Object obj2) {
        this.$id = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        // For case 0, first must be a Block taking a String. For any other id, first must be a
        // ChipItem and second a MutableState that receives its params.
        switch (this.$id) {
            case 0:
                ((Block) this.first).invoke((String) this.second);
                return unit;
            default:
                MutableState mutableState = (MutableState) this.second;
                String str = ((ChipItem) this.first).params;
                boolean debugMode = PlaybackController.debugMode;
                mutableState.setValue(str);
                return unit;
        }
    }
}
