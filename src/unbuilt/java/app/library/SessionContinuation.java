/*
 * Resume hook for the static PlaySync.uploadPending: stores the resumed value, sets label's sign
 * bit and calls it again; first and session are untouched here.
 */
package app.library;

import internal.Continuation;

public final class SessionContinuation extends Continuation {
    public Object first;
    public ImportRecord session;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        this.label |= Integer.MIN_VALUE;
        return PlaySync.uploadPending(this);
    }

    public SessionContinuation(coroutines.Continuation continuation) {
        super(continuation);
    }
}
