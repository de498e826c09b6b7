/*
 * Composable content that replays showTitleAndSubtitle with the values captured at construction;
 * only the composer comes from the caller, and the second argument is unboxed and ignored.
 */
package app.library;

public final class SubtitleLambda implements e9.e_2 {
    public final String title;
    public final String subtitle;
    public final float size;
    public final int changed;
    public final int mask;

    public SubtitleLambda(String title, String subtitle, float size, int changed, int mask) {
        this.title = title;
        this.subtitle = subtitle;
        this.size = size;
        this.changed = changed;
        this.mask = mask;
    }

    @Override // e9.e_2
    public final Object invoke(Object p1, Object p2) {
        o0.p_2 composer = (o0.p_2) p1;
        ((Number) p2).intValue();
        // ORing 1 sets bit 0, so a changed of 4 becomes 5 before o0.d_2.T. mask is passed through
        // unchanged.
        int changedBits = this.changed | 1;
        String title = this.title;
        String subtitle = this.subtitle;
        float size = this.size;
        int mask = this.mask;
        AccountScreens.showTitleAndSubtitle(title, subtitle, size, composer, o0.d_2.T(changedBits), mask);
        return r8.o_2.a;
    }
}
