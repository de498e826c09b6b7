/*
 * Composable content that draws a filled remove-circle icon wired to a FilterItemAction, followed
 * by the track's download status icon. The icon vector is built on first use and kept in the
 * static q7.a_2.r, so later compositions reuse it. The click action is remembered in the composer
 * and rebuilt only when the track or media item check reports a change.
 */
package app.library;

public final class ContentLambda implements e9.e_2 {
    public final Track item;
    public final MediaItem repo;
    public final androidx.compose.runtime.MutableState state;

    /**
     * The media item comes before the track here, the reverse of the field order.
     */
    public ContentLambda(MediaItem mediaItem, Track track, androidx.compose.runtime.MutableState mutableState) {
        this.item = track;
        this.repo = mediaItem;
        this.state = mutableState;
    }

    @Override // e9.e_2
    public final Object invoke(Object p1, Object p2) {
        o0.p_2 composer = (o0.p_2) p1;
        // Skip when the composer reports nothing to recompose.
        if ((((Number) p2).intValue() & 3) == 2 && composer.B()) {
            composer.P();
        } else {
            n1.e_2 icon = q7.a_2.r;
            // Only the first call builds the vector; every later call finds it in q7.a_2.r and
            // skips the path work.
            if (icon == null) {
                n1.d_2 builder = new n1.d_2("Filled.RemoveCircleOutline");
                int fillType = n1.z_2.a;
                h1.s0_2 fill = new h1.s0_2(h1.v_2.b);
                d5.d_2 path = new d5.d_2(1);
                path.n(7.0f, 11.0f);
                path.r(2.0f);
                path.k(10.0f);
                path.r(-2.0f);
                path.l(7.0f, 11.0f);
                path.f();
                path.n(12.0f, 2.0f);
                path.g(6.48f, 2.0f, 2.0f, 6.48f, 2.0f, 12.0f);
                path.p(4.48f, 10.0f, 10.0f, 10.0f);
                path.p(10.0f, -4.48f, 10.0f, -10.0f);
                path.o(17.52f, 2.0f, 12.0f, 2.0f);
                path.f();
                path.n(12.0f, 20.0f);
                path.h(-4.41f, 0.0f, -8.0f, -3.59f, -8.0f, -8.0f);
                path.p(3.59f, -8.0f, 8.0f, -8.0f);
                path.p(8.0f, 3.59f, 8.0f, 8.0f);
                path.p(-3.59f, 8.0f, -8.0f, 8.0f);
                path.f();
                n1.d_2.a(builder, path.l, fill);
                icon = builder.b();
                q7.a_2.r = icon;
            }
            long color = AccountScreens.subtitleColor;
            Track track = this.item;
            boolean trackChanged = composer.h(track);
            MediaItem mediaItem = this.repo;
            // The single | is not short-circuit, so composer.h runs for both the track and the
            // media item even when the first already returned true.
            boolean changed = trackChanged | composer.h(mediaItem);
            Object remembered = composer.K();
            // A new action is built when either check returned true or when the remembered value
            // is o0.l_2.a, and it is then stored back through d0.
            if (changed || remembered == o0.l_2.a) {
                remembered = new FilterItemAction(mediaItem, track, this.state);
                composer.d0(remembered);
            }
            // The remembered action becomes the icon's click handler, so a tap runs
            // FilterItemAction for this track, media item and state.
            AccountScreens.Caption(icon, 20.0f, color, (e9.a_2) remembered, composer, 432, 0);
            // The download icon uses the same 20.0f size with a tint of 0L.
            AccountScreens.DownloadStatusIcon(track, 20.0f, 0L, composer, 56, 4);
        }
        return r8.o_2.a;
    }
}
