/*
 * Resume hook for SessionManager.fetchUsers: stores the resumed value, sets label's sign bit, and
 * calls fetchUsers again with itself as the only argument.
 */
package app.library;

import internal.Continuation;

public final class LContinuation extends Continuation {
    public Object result;
    public final SessionManager owner;
    public int label;

    public LContinuation(SessionManager sessionManager, Continuation continuation) {
        super(continuation);
        this.owner = sessionManager;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        this.label |= Integer.MIN_VALUE;
        return this.owner.fetchUsers(this);
    }
}
