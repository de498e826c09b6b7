package app.library;

/**
 * Replays DownloadStatusIcon with the captured track, elevation, tint and mask. Only the composer
 * comes from the caller, and the second argument is unboxed and then ignored.
 */
public final class TrackFloatLambda implements e9.e_2 {
    public final Track modifier;
    public final float elevation;
    public final long tint;
    public final int changed;
    public final int mask;

    public TrackFloatLambda(Track track, float elevation, long tint, int changed, int mask) {
        this.modifier = track;
        this.elevation = elevation;
        this.tint = tint;
        this.changed = changed;
        this.mask = mask;
    }

    @Override // e9.e_2
    public final Object invoke(Object p1, Object p2) {
        o0.p_2 composer = (o0.p_2) p1;
        ((Number) p2).intValue();
        // Forces the lowest bit of changed on and keeps the other bits, so 4 becomes 5 and 5 stays
        // 5.
        int changedBits = this.changed | 1;
        Track track = this.modifier;
        float elevation = this.elevation;
        long tint = this.tint;
        int mask = this.mask;
        AccountScreens.DownloadStatusIcon(track, elevation, tint, composer, o0.d_2.T(changedBits), mask);
        return r8.o_2.a;
    }
}
