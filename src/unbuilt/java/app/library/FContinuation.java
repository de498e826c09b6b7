/*
 * Resume hook for SessionManager.signInWithGoogle: stores the resumed value, sets label's sign
 * bit, and re-enters that method with a null first argument and itself.
 */
package app.library;

import internal.Continuation;

public final class FContinuation extends Continuation {
    public Object result;
    public final SessionManager owner;
    public int label;

    public FContinuation(SessionManager sessionManager, Continuation continuation) {
        super(continuation);
        this.owner = sessionManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.signInWithGoogle(null, this);
    }
}
