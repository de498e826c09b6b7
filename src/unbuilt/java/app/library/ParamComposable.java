/*
 * Calls PlaybackController.Caption again with the six stored values and the composer it is given;
 * the incoming Integer is only checked, not used.
 */
package app.library;

public final class ParamComposable implements e9.e_2 {
    public final n1.e_2 composer;
    public final float flags;
    public final long changed;
    public final e9.a_2 onDone;
    public final int caseId;
    public final int scale;

    public ParamComposable(n1.e_2 composer, float flags, long changed, e9.a_2 onDone, int caseId, int scale) {
        this.composer = composer;
        this.flags = flags;
        this.changed = changed;
        this.onDone = onDone;
        this.caseId = caseId;
        this.scale = scale;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int scale = this.scale;
        o0.p_2 composer = (o0.p_2) composerArg;
        ((Integer) changedArg).getClass();
        // caseId gets its lowest bit set before o0.d_2.T, so 4 becomes 5 and 5 stays 5.
        int changedFlags = o0.d_2.T(this.caseId | 1);
        PlaybackController.Caption(this.composer, this.flags, this.changed, this.onDone, composer, changedFlags, scale);
        return r8.o_2.a;
    }
}
