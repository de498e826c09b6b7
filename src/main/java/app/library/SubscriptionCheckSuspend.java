/*
 * Suspend lambda whose fixed mode picks one of four update-related bodies. Mode 0 starts an update
 * check on RewindUpdater unless its state shows one already under way. Mode 1 checks and, when an
 * update is available, posts a notice to PlaybackStore's error message. Mode 2 checks and drops
 * the outcome, and mode 3 only rethrows a failed result. invoke builds a fresh instance through
 * create and runs its body at once with Unit.
 */
package app.library;

/**
 * Mode selects one of four behaviours. create always rebuilds with arity 2 and the same mode,
 * whatever arity this instance was given.
 */
public final class SubscriptionCheckSuspend extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * Fixed at construction and copied into each instance that create builds, so the chosen body
     * survives re-creation.
     */
    public final int mode;

    /**
     * arity goes to SuspendLambda. continuation is the completion that this coroutine reports to.
     */
    public SubscriptionCheckSuspend(int arity, kotlin.coroutines.Continuation continuation, int mode) {
        super(arity, continuation);
        this.mode = mode;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        switch (this.mode) {
            case 0:
                return new SubscriptionCheckSuspend(2, continuation, 0);
            case 1:
                return new SubscriptionCheckSuspend(2, continuation, 1);
            case 2:
                return new SubscriptionCheckSuspend(2, continuation, 2);
            default:
                return new SubscriptionCheckSuspend(2, continuation, 3);
        }
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Modes 0 to 3 discard the invokeSuspend result and return Unit.
        switch (this.mode) {
            case 0: {
                SubscriptionCheckSuspend next = (SubscriptionCheckSuspend) create((kotlinx.coroutines.CoroutineScope) p1, (kotlin.coroutines.Continuation) p2);
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                // invokeSuspend is called directly, so the body runs on the caller's thread, and
                // any exception it throws reaches the caller of invoke.
                next.invokeSuspend(unit);
                return unit;
            }
            case 1: {
                SubscriptionCheckSuspend next = (SubscriptionCheckSuspend) create((kotlinx.coroutines.CoroutineScope) p1, (kotlin.coroutines.Continuation) p2);
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                next.invokeSuspend(unit);
                return unit;
            }
            case 2: {
                SubscriptionCheckSuspend next = (SubscriptionCheckSuspend) create((kotlinx.coroutines.CoroutineScope) p1, (kotlin.coroutines.Continuation) p2);
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                next.invokeSuspend(unit);
                return unit;
            }
            default: {
                // Mode 3 casts the first argument to PointerInputScope instead of CoroutineScope, and
                // create ignores it either way.
                SubscriptionCheckSuspend next = (SubscriptionCheckSuspend) create((androidx.compose.ui.input.pointer.PointerInputScope) p1, (kotlin.coroutines.Continuation) p2);
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                next.invokeSuspend(unit);
                return unit;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int i = this.mode;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (i) {
            case 0: {
                // throwOnFailure rethrows when result holds a failure, so a failed resumption
                // never reaches the update logic.
                kotlin.ResultKt.throwOnFailure(result);
                // The state flow is read once; a state change after this read is not seen by this
                // run.
                UpdateState state = RewindUpdater.INSTANCE.getUpdateState().getValue();
                // Refresh unless the updater is already in one of these states.
                if (!(state instanceof UpdateProgress) && !(state instanceof NeedsPermission)
                        && !(state instanceof UpdateAvailable) && !(state instanceof UpdateInstalling)) {
                    RewindUpdater.INSTANCE.startUpdateCheck();
                }
                break;
            }
            case 1:
                kotlin.ResultKt.throwOnFailure(result);
                // Only an UpdateAvailable outcome posts the notice; every other outcome leaves the
                // error message untouched.
                if (RewindUpdater.INSTANCE.checkForUpdate() instanceof UpdateAvailable) {
                    kotlinx.coroutines.flow.MutableStateFlow errorMessage = PlaybackStore.INSTANCE.getErrorMessage();
                    // getClass() has no effect beyond throwing NullPointerException if the flow
                    // reference is null.
                    errorMessage.getClass();
                    // setValue replaces whatever message the flow held before.
                    errorMessage.setValue("A new Rewind is out. Update in Settings.");
                    break;
                }
                break;
            case 2:
                kotlin.ResultKt.throwOnFailure(result);
                // The returned state is dropped, so mode 2 posts no notice even when an update is
                // available.
                RewindUpdater.INSTANCE.checkForUpdate();
                break;
            default:
                kotlin.ResultKt.throwOnFailure(result);
                break;
        }
        return unit;
    }
}
