package app.library;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * The vertical drag handler of the mini player (mode 3).
 */
public final class ActionDispatchLambda implements Function2<Object, Object, Unit> {
    public final int mode;
    public final Function0<Unit> action;

    /**
     * This constructor always selects mode 3, the threshold mode.
     */
    public ActionDispatchLambda(Function0<Unit> action) {
        this.mode = 3;
        this.action = action;
    }

    public ActionDispatchLambda(Function0<Unit> action, int flags, int mode) {
        this.mode = mode;
        this.action = action;
    }

    @Override
    public final Unit invoke(Object change, Object dragAmount) {
        switch (this.mode) {
            default:
                // Reads dragAmount as a float and fires only strictly below -12, so -13 fires while -12
                // and 0 do not. change is ignored.
                if (((Number) dragAmount).floatValue() < -12) {
                    this.action.invoke();
                    return Unit.INSTANCE;
                }
                return Unit.INSTANCE;
        }
    }
}
