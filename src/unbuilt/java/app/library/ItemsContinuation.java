/*
 * Resume hook for SessionManager.syncSpotify: stores the resumed value in result, sets label's
 * sign bit and calls syncSpotify again with itself.
 */
package app.library;

import internal.Continuation;
import java.util.List;
import java.util.Set;

public final class ItemsContinuation extends Continuation {
    /**
     * Fields other than owner, result and label are neither read nor written in this class.
     */
    public int count;
    public Object first;
    public int index;
    public String name;
    public final SessionManager owner;
    public Object result;
    public Set tags;
    public Object second;
    public int label;
    public List items;
    public String text;
    public List entries;
    public int total;

    public ItemsContinuation(SessionManager sessionManager, Continuation continuation) {
        super(continuation);
        this.owner = sessionManager;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        this.label |= Integer.MIN_VALUE;
        return this.owner.syncSpotify(this);
    }
}
