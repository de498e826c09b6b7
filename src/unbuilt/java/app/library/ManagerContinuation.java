/*
 * Continuation frame for SessionManager.syncJoinAccount. On resume it stores the value, sets
 * label's top bit and calls syncJoinAccount again with itself.
 */
package app.library;

public final class ManagerContinuation extends x8.c_2 {
    public final SessionManager owner;
    public int label;
    public Object result;

    public ManagerContinuation(SessionManager sessionManager, x8.c_2 continuation) {
        super(continuation);
        this.owner = sessionManager;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        this.label |= Integer.MIN_VALUE;
        // null goes in as the first argument; this frame, passed second, carries the stored result
        // and label.
        return this.owner.syncJoinAccount(null, this);
    }
}
