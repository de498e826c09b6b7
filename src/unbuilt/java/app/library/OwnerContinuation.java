/*
 * Continuation frame for SessionManager.fetchMe. On resume it stores the value, sets label's top
 * bit and calls fetchMe again with itself.
 */
package app.library;

public final class OwnerContinuation extends x8.c_2 {
    public final SessionManager owner;
    public int label;
    public Object result;

    public OwnerContinuation(SessionManager sessionManager, x8.c_2 continuation) {
        super(continuation);
        this.owner = sessionManager;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        this.label |= Integer.MIN_VALUE;
        // null is passed first; the stored result and label travel in this frame.
        return this.owner.fetchMe(null, this);
    }
}
