package app.library;

import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

@SuppressWarnings("unchecked")
public final class TwoStateAction implements Function0<Unit> {
    public final int caseId;
    public final Object first;
    public final Object second;

    public TwoStateAction(int caseId, Object firstValue, Object secondValue) {
        this.caseId = caseId;
        this.first = firstValue;
        this.second = secondValue;
    }

    @Override
    public final Unit invoke() {
        Unit unit = Unit.INSTANCE;
        // For case 0, first must be a function taking a String. For any other id, first must be a
        // ChipItem and second a MutableState that receives its params.
        switch (this.caseId) {
            case 0:
                ((Function1<String, Unit>) this.first).invoke((String) this.second);
                return unit;
            default:
                MutableState paramsState = (MutableState) this.second;
                String chipParams = ((ChipItem) this.first).getParams();
                paramsState.setValue(chipParams);
                return unit;
        }
    }
}
