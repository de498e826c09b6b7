/*
 * Composable content lambda shared by two screens. It picks a rendering at invoke time from the
 * mode fixed by whichever constructor ran, and both renderings unbox the second argument and then
 * ignore it.
 */
package app.library;

/**
 * Mode 0, built from (Track, action, changed), renders showNewPlaylistScreen. Mode 1, built from
 * (String, block, flags, changed), renders SearchField. value and callback are cast to match the
 * mode.
 */
public final class DispatchLambda implements e9.e_2 {
    public final int mode;
    public final int changed;
    public final Object value;
    /**
     * Typed as r8.c_2 so it can hold either an e9.a_2 or an e9.c_2; invoke casts it back according
     * to the mode.
     */
    public final r8.c_2 callback;

    public DispatchLambda(Track track, e9.a_2 action, int changed) {
        this.mode = 0;
        this.value = track;
        this.callback = action;
        this.changed = changed;
    }

    @Override // e9.e_2
    public final Object invoke(Object p1, Object p2) {
        switch (this.mode) {
            case 0: {
                Track track = (Track) this.value;
                e9.a_2 action = (e9.a_2) this.callback;
                o0.p_2 composer = (o0.p_2) p1;
                ((Number) p2).intValue();
                // Only mode 0 sets bit 0 of changed before passing it through o0.d_2.T; for
                // example, 4 becomes 5.
                int changedFlags = this.changed | 1;
                AccountScreens.showNewPlaylistScreen(track, action, composer, o0.d_2.T(changedFlags));
                return r8.o_2.a;
            }
            default: {
                String query = (String) this.value;
                e9.c_2 block = (e9.c_2) this.callback;
                o0.p_2 composer = (o0.p_2) p1;
                ((Number) p2).intValue();
                // Mode 1 passes o0.d_2.T(1) as the flags and hands changed through unmodified as
                // the last argument.
                AccountScreens.SearchField(query, block, composer, o0.d_2.T(1), this.changed);
                return r8.o_2.a;
            }
        }
    }

    /**
     * flags is accepted but is never stored or read.
     */
    public DispatchLambda(String query, e9.c_2 block, int flags, int changed) {
        this.mode = 1;
        this.value = query;
        this.callback = block;
        this.changed = changed;
    }
}
