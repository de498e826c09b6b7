/*
 * Suspend body that bundles its four fields into an Outcome: source as is, flag and tags wrapped
 * in an HttpResponse, and enabled as a Boolean.
 */
package app.library;

import coroutines.Continuation;
import errors.ExceptionUtils;
import functions.SuspendBlock;
import internal.SuspendLambda;
import java.util.Set;
import lang.HttpResponse;
import lang.Outcome;

public final class StateSuspendLambda extends SuspendLambda implements SuspendBlock {
    public PlaybackState3 source;
    public boolean flag;
    public Set tags;
    public boolean enabled;

    @Override
    public final Object invokeSuspend(Object result) {
        PlaybackState3 source = this.source;
        boolean flag = this.flag;
        Set tags = this.tags;
        boolean enabled = this.enabled;
        // A failed resume throws here, before any Outcome is built.
        ExceptionUtils.throwIfFailure(result);
        return new Outcome(source, new HttpResponse(Boolean.valueOf(flag), tags), Boolean.valueOf(enabled));
    }

    public StateSuspendLambda(int arity, Continuation continuation) {
        super(arity, continuation);
    }
}
