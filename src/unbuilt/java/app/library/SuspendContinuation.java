/*
 * Continuation for a PlaybackController.resume suspend call; invokeSuspend stores the result, sets
 * the sign bit of labelBits and calls resume again with itself.
 */
package app.library;

public final class SuspendContinuation extends x8.c_2 {
    public int labelBits;
    public Object result;
    public androidx.compose.runtime.MutableState stateFlow;

    public SuspendContinuation(v8.c_2 continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        // Marks the continuation as resumed
        this.labelBits |= Integer.MIN_VALUE;
        return PlaybackController.resume(null, this);
    }
}
