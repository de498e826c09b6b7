/*
 * Resume hook for PlaySync.postSubmission: stores the resumed value, sets label's sign bit, and
 * calls postSubmission again with two null arguments and itself.
 */
package app.library;

import internal.Continuation;

public final class RepositoryContinuation2 extends Continuation {
    public Object result;
    public final PlaySync owner;
    public int label;

    public RepositoryContinuation2(PlaySync playSync, Continuation continuation) {
        super(continuation);
        this.owner = playSync;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        this.label |= Integer.MIN_VALUE;
        return this.owner.postSubmission(null, null, this);
    }
}
