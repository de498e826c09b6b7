/*
 * Provides one two-argument function class for several callbacks, chosen by variant. Cases 0, 1, 2
 * and 4 pass the captured object and the composer to a composable with fixed flags. Case 3 adds a
 * float delta to a MutableState. The default case is a counting step over one context element,
 * comparing it with the element stored under the same key in the captured object's m.
 */
package app.library;

public final class FlowCollectorLambda implements e9.e_2 {

    public final int variant;
    public final Object captured;

    public FlowCollectorLambda(int ignored, int variant, Object captured) {
        this.variant = variant;
        this.captured = captured;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        r8.o_2 unit = r8.o_2.a;
        Object capturedValue = this.captured;
        switch (this.variant) {
            case 0:
                Section section = (Section) capturedValue;
                ((Integer) obj2).getClass();
                PlaybackController.ItemGrid(section, (o0.p_2) obj, o0.d_2.T(1));
                return unit;
            case 1:
                UpdateInfo updateInfo = (UpdateInfo) capturedValue;
                ((Integer) obj2).getClass();
                int changedFlags = o0.d_2.T(1);
                PlaybackController.showUpdateMessage(updateInfo, (o0.p_2) obj, changedFlags);
                return unit;
            case 2:
                e9.c_2 block = (e9.c_2) capturedValue;
                ((Integer) obj2).getClass();
                PlaybackController.LyricsActions(block, (o0.p_2) obj, o0.d_2.T(7));
                return unit;
            case 3:
                androidx.compose.runtime.MutableState mutableState = (androidx.compose.runtime.MutableState) capturedValue;
                float floatValue = ((Float) obj2).floatValue();
                float updated = ((Number) mutableState.getValue()).floatValue() + floatValue;
                // The sum is clamped at 0 from below but not from above, so 5 plus -8 stores 0 and
                // 5 plus 3 stores 8.
                if (updated < 0.0f) {
                    updated = 0.0f;
                }
                mutableState.setValue(updated);
                return unit;
            case 4:
                a1.q_2 modifier = (a1.q_2) capturedValue;
                ((Integer) obj2).getClass();
                SongJsonKt.DetachSurfaceView(modifier, (o0.p_2) obj, o0.d_2.T(7));
                return unit;
            default:
                int intValue = ((Integer) obj).intValue();
                v8.f_2 element = (v8.f_2) obj2;
                v8.g_2 key = element.getKey();
                v8.f_2 collectElement = ((r9.u_2) capturedValue).m.v(key);
                // For ordinary keys a match adds one, and a mismatch sets the count to
                // Integer.MIN_VALUE. Later matches only raise it to MIN_VALUE + 1 and so on, so
                // one mismatch leaves it far below zero. Starting at 0, two matches give 2.
                if (key != n9.q_2.m) {
                    if (element != collectElement) {
                        intValue = Integer.MIN_VALUE;
                    } else {
                        intValue++;
                    }
                } else {
                    n9.q0_2 collectJob = (n9.q0_2) collectElement;
                    n9.q0_2 emissionParent = (n9.q0_2) element;
                    // Climb from the emitting job through scope coroutines to the first job that is not one
                    while (true) {
                        n9.q0_2 parent = null;
                        if (emissionParent == null) {
                            emissionParent = null;
                            break;
                        }
                        if (emissionParent == collectJob || !(emissionParent instanceof s9.p_2)) {
                            break;
                        }
                        s9.p_2 scopeCoroutine = (s9.p_2) emissionParent;
                        n9.j_2 handle = (n9.j_2) n9.x0_2.m.get(scopeCoroutine);
                        if (handle != null) {
                            parent = handle.getParent();
                        }
                        emissionParent = parent;
                    }
                    // After the climb the job must be the collecting one, or IllegalStateException
                    // is thrown. If both are null, the check passes and nothing is added to the
                    // count.
                    if (emissionParent != collectJob) {
                        throw new IllegalStateException(("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of " + emissionParent + ", expected child of " + collectJob + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'").toString());
                    }
                    if (collectJob != null) {
                        intValue++;
                    }
                }
                return Integer.valueOf(intValue);
        }
    }

    /**
     * Stores the same two values as the three-argument constructor, without the ignored int.
     */
    public FlowCollectorLambda(int variant, Object captured) {
        this.variant = variant;
        this.captured = captured;
    }
}
