package app.library;

public final class SuspendContinuation extends x8.c_2 {
    public int labelBits;
    public Object result;
    public o0.x0_2 stateFlow;

    public SuspendContinuation(v8.c_2 continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Both the result and the high label bit are set before PlaybackController.resume is
        // re-entered with this continuation.
        this.result = obj;
        // Marks the continuation as resumed
        this.labelBits |= Integer.MIN_VALUE;
        return PlaybackController.resume(null, this);
    }
}
