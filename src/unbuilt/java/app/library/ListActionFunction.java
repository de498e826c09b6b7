/*
 * Draws the captured list with the captured callback through one of two PlaybackController
 * composables, chosen by variant. Both branches pass the same list, callback and composer, plus a
 * flag value from o0.d_2.T(1), and return the shared unit value.
 */
package app.library;

import java.util.List;

public final class ListActionFunction implements e9.e_2 {

    public final int variant;
    public final e9.c_2 callback;
    public final List items;

    /**
     * The third argument is ignored.
     */
    public ListActionFunction(List list, e9.c_2 callback, int ignored, int variant) {
        this.variant = variant;
        this.items = list;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int variant = this.variant;
        o0.p_2 composer = (o0.p_2) composerArg;
        ((Integer) changedArg).getClass();
        // By this point changedArg has been cast and checked, so a null or non-Integer argument
        // throws before either list is drawn; its numeric value is never used.
        switch (variant) {
            case 0:
                int changedFlags = o0.d_2.T(1);
                PlaybackController.showItemsList(this.items, this.callback, composer, changedFlags);
                break;
            // Every variant other than 0 shows TrackList.
            default:
                int changedFlags2 = o0.d_2.T(1);
                PlaybackController.TrackList(this.items, this.callback, composer, changedFlags2);
                break;
        }
        return r8.o_2.a;
    }
}
