/*
 * Continuation frame for SessionManager.refreshUser. On resume it stores the value, sets label's
 * top bit and calls refreshUser again with itself.
 */
package app.library;

public final class ManagerContinuationB extends x8.c_2 {
    public final SessionManager owner;
    public int label;
    public Object result;

    public ManagerContinuationB(SessionManager sessionManager, x8.c_2 continuation) {
        super(continuation);
        this.owner = sessionManager;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        this.label |= Integer.MIN_VALUE;
        // null is the first argument; the stored result and label travel in this frame.
        return this.owner.refreshUser(null, this);
    }
}
