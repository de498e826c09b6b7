/*
 * Resume hook for PlaySync.fetchWrapped: stores the resumed value, sets the sign bit of flags
 * rather than label, and calls fetchWrapped again with 0 and itself.
 */
package app.library;

import internal.Continuation;

public final class SchedulerContinuation extends Continuation {
    public final PlaySync owner;
    public Object result;
    public int label;
    public int flags;

    public SchedulerContinuation(PlaySync playSync, Continuation continuation) {
        super(continuation);
        this.owner = playSync;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        this.flags |= Integer.MIN_VALUE;
        return this.owner.fetchWrapped(0, this);
    }
}
