package app.library;

import android.view.Choreographer;

// SubscriptionCheckSuspend modes 4 and 5 (create, invoke and invokeSuspend branches): a library
// internal (Compose's main-thread Choreographer lookup), reached by nothing the app builds.
            case 4:
                return new SubscriptionCheckSuspend(2, continuation, 4);
            default:
                return new SubscriptionCheckSuspend(2, continuation, 5);
            case 4:
                return ((SubscriptionCheckSuspend) create((n9.t_2) p1, (v8.c_2) p2)).invokeSuspend(r8.o_2.a);
            default:
                return ((SubscriptionCheckSuspend) create((n9.t_2) p1, (v8.c_2) p2)).invokeSuspend(r8.o_2.a);
        // Modes 4 and 5 return the invokeSuspend result, which is the Choreographer.
            case 4:
                l9.h.E(result);
                // Choreographer.getInstance returns the calling thread's Choreographer and throws
                // if that thread has no Looper.
                return Choreographer.getInstance();
            default:
                l9.h.E(result);
                return Choreographer.getInstance();
