package app.library;

import android.view.Choreographer;

/**
 * Mode selects one of six behaviours. create always rebuilds with arity 2 and the same mode,
 * whatever arity this instance was given.
 */
public final class SubscriptionCheckSuspend extends x8.i_2 implements e9.e_2 {
    public final int mode;

    public SubscriptionCheckSuspend(int arity, v8.c_2 continuation, int mode) {
        super(arity, continuation);
        this.mode = mode;
    }

    @Override
    public final v8.c_2 create(Object value, v8.c_2 continuation) {
        switch (this.mode) {
            case 0:
                return new SubscriptionCheckSuspend(2, continuation, 0);
            case 1:
                return new SubscriptionCheckSuspend(2, continuation, 1);
            case 2:
                return new SubscriptionCheckSuspend(2, continuation, 2);
            case 3:
                return new SubscriptionCheckSuspend(2, continuation, 3);
            case 4:
                return new SubscriptionCheckSuspend(2, continuation, 4);
            default:
                return new SubscriptionCheckSuspend(2, continuation, 5);
        }
    }

    @Override // e9.e_2
    public final Object invoke(Object p1, Object p2) {
        // Modes 0 to 3 discard the invokeSuspend result and return Unit. Modes 4 and 5 return that
        // result, which is the Choreographer.
        switch (this.mode) {
            case 0: {
                SubscriptionCheckSuspend next = (SubscriptionCheckSuspend) create((n9.t_2) p1, (v8.c_2) p2);
                r8.o_2 unit = r8.o_2.a;
                next.invokeSuspend(unit);
                return unit;
            }
            case 1: {
                SubscriptionCheckSuspend next = (SubscriptionCheckSuspend) create((n9.t_2) p1, (v8.c_2) p2);
                r8.o_2 unit = r8.o_2.a;
                next.invokeSuspend(unit);
                return unit;
            }
            case 2: {
                SubscriptionCheckSuspend next = (SubscriptionCheckSuspend) create((n9.t_2) p1, (v8.c_2) p2);
                r8.o_2 unit = r8.o_2.a;
                next.invokeSuspend(unit);
                return unit;
            }
            case 3: {
                // Mode 3 casts the first argument to s1.c0_2 instead of n9.t_2, and create ignores
                // it either way.
                SubscriptionCheckSuspend next = (SubscriptionCheckSuspend) create((s1.c0_2) p1, (v8.c_2) p2);
                r8.o_2 unit = r8.o_2.a;
                next.invokeSuspend(unit);
                return unit;
            }
            case 4:
                return ((SubscriptionCheckSuspend) create((n9.t_2) p1, (v8.c_2) p2)).invokeSuspend(r8.o_2.a);
            default:
                return ((SubscriptionCheckSuspend) create((n9.t_2) p1, (v8.c_2) p2)).invokeSuspend(r8.o_2.a);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int i = this.mode;
        r8.o_2 unit = r8.o_2.a;
        switch (i) {
            case 0: {
                l9.h.E(result);
                s9.c_2 updaterScope = RewindUpdater.scope;
                // A null state fails every instanceof test below and so triggers a refresh.
                DownloadState state = (DownloadState) RewindUpdater.updateStateRef.getValue();
                // Refresh unless the updater is already in one of these states.
                if (!(state instanceof DownloadingState) && !(state instanceof ReadyState)
                        && !(state instanceof AvailableState) && !(state instanceof InstallingState)) {
                    RewindUpdater.refreshState();
                }
                break;
            }
            case 1:
                l9.h.E(result);
                // Only an AvailableState result posts the message. Any other result, including
                // null, is dropped silently.
                if (RewindUpdater.checkForUpdate() instanceof AvailableState) {
                    q9.b0_2 errorMessage = PlaybackStore.errorMessage;
                    errorMessage.getClass();
                    errorMessage.i(null, "A new Rewind is out. Update in Settings.");
                    break;
                }
                break;
            case 2:
                l9.h.E(result);
                // Mode 2 runs the check but ignores its result, so no message is ever posted from
                // here.
                RewindUpdater.checkForUpdate();
                break;
            case 3:
                // Mode 3 does nothing beyond the result check.
                l9.h.E(result);
                break;
            case 4:
                l9.h.E(result);
                // Choreographer.getInstance returns the calling thread's Choreographer and throws
                // if that thread has no Looper.
                return Choreographer.getInstance();
            default:
                l9.h.E(result);
                return Choreographer.getInstance();
        }
        return unit;
    }
}
