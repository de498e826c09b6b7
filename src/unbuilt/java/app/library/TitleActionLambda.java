/*
 * Composable content that replays SectionLabel with the captured title, enabled flag and action;
 * only the composer comes from the caller.
 */
package app.library;

public final class TitleActionLambda implements e9.e_2 {
    public final String title;
    public final boolean enabled;
    public final e9.a_2 action;
    public final int changed;

    public TitleActionLambda(String title, boolean enabled, e9.a_2 action, int changed) {
        this.title = title;
        this.enabled = enabled;
        this.action = action;
        this.changed = changed;
    }

    @Override // e9.e_2
    public final Object invoke(Object p1, Object p2) {
        o0.p_2 composer = (o0.p_2) p1;
        ((Number) p2).intValue();
        // Sets bit 0 before o0.d_2.T, so 2 becomes 3 and an odd value is unchanged.
        int changedBits = this.changed | 1;
        AccountScreens.SectionLabel(this.title, this.enabled, this.action, composer, o0.d_2.T(changedBits));
        return r8.o_2.a;
    }
}
