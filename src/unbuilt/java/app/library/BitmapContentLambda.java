/*
 * Re-invokes LyricsScreen with arguments captured at construction, so the screen can be recomposed
 * later with only a composer supplied by the caller.
 */
package app.library;

import android.graphics.Bitmap;

import java.util.List;

public final class BitmapContentLambda implements e9.e_2 {
    public final PlaybackState3 state;
    public final Track item;
    public final Bitmap bitmap;
    public final List items;
    public final boolean enabled;
    public final e9.a_2 onClick;
    /**
     * The caller's flag bits, captured once and reused on every replay.
     */
    public final int changed;

    public BitmapContentLambda(PlaybackState3 state, Track item, Bitmap bitmap, List items, boolean enabled, e9.a_2 onClick, int changed) {
        this.state = state;
        this.item = item;
        this.bitmap = bitmap;
        this.items = items;
        this.enabled = enabled;
        this.onClick = onClick;
        this.changed = changed;
    }

    @Override // e9.e_2
    public final Object invoke(Object p1, Object p2) {
        o0.p_2 composer = (o0.p_2) p1;
        ((Number) p2).intValue();
        // ORing 1 sets bit 0 before the value goes through o0.d_2.T: a captured 6 becomes 7, and 7
        // stays 7.
        int changedFlags = this.changed | 1;
        PlaybackState3 state = this.state;
        Track track = this.item;
        Bitmap bitmap = this.bitmap;
        List list = this.items;
        boolean enabled = this.enabled;
        e9.a_2 onClick = this.onClick;
        AccountScreens.LyricsScreen(state, track, bitmap, list, enabled, onClick, composer, o0.d_2.T(changedFlags));
        // The return value is always r8.o_2.a, whatever the screen does.
        return r8.o_2.a;
    }
}
