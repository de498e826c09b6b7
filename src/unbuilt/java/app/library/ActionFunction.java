/*
 * Gathers six zero-argument UI actions behind one class and picks one by the variant given at
 * construction; arm, flag and rocket are cast differently in each branch. Most branches read or
 * write the flag MutableState first. They then either pass a job built from the other fields to
 * n9.v_2.o with PlaybackStore.scope, or call into PlaybackController. Each branch returns
 * r8.o_2.a.
 */
package app.library;

import androidx.compose.runtime.MutableState;
import java.util.List;

public final class ActionFunction implements e9.a_2 {

    public final int variant;
    public final Object arm;
    public final MutableState flag;
    public final Object rocket;

    public ActionFunction(Object arm, MutableState flag, Object rocket, int variant) {
        this.variant = variant;
        this.arm = arm;
        this.flag = flag;
        this.rocket = rocket;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                List items = (List) this.arm;
                String name = (String) this.rocket;
                MutableState mutableState = this.flag;
                // Works as a two-step confirm. The first call only sets the flag to true, and a
                // call while it is true resets it and hands over the PlaylistPlayJob.
                if (!((Boolean) mutableState.getValue()).booleanValue()) {
                    mutableState.setValue(Boolean.TRUE);
                } else {
                    mutableState.setValue(Boolean.FALSE);
                    n9.v_2.o(PlaybackStore.scope, null, new PlaylistPlayJob(name, items, null), 3);
                }
                return r8.o_2.a;
            case 1:
                e9.a_2 arm = (e9.a_2) this.arm;
                MediaItem mediaItem = (MediaItem) this.rocket;
                // The flag is cleared before the CacheBody job is passed on and before the arm
                // callback runs.
                this.flag.setValue(Boolean.FALSE);
                n9.v_2.o(PlaybackStore.scope, null, new CacheBody(mediaItem, null, 1), 3);
                arm.invoke();
                return r8.o_2.a;
            case 2:
                e9.a_2 arm2 = (e9.a_2) this.arm;
                Track track = (Track) this.rocket;
                String trim = m9.d_2.Z((String) this.flag.getValue()).toString();
                // An empty result of m9.d_2.Z leaves everything unchanged, so no PlaylistCreator
                // is made and arm2 is not called.
                if (trim.length() != 0) {
                    n9.v_2.o(PlaybackStore.scope, null, new PlaylistCreator(trim, track, null), 3);
                    arm2.invoke();
                }
                return r8.o_2.a;
            case 3:
                e.i_2 importLauncher = (e.i_2) this.arm;
                MutableState snackbar = (MutableState) this.rocket;
                if (!((Boolean) this.flag.getValue()).booleanValue()) {
                    // The snackbar state changes to 3 before the launcher check, so it stays
                    // changed even when the IllegalStateException below is thrown.
                    snackbar.setValue(3);
                    String[] mimeTypes = {"audio/*"};
                    g.f_2 launcher = importLauncher.q.a;
                    if (launcher == null) {
                        throw new IllegalStateException("Launcher has not been initialized");
                    }
                    launcher.g0(mimeTypes);
                }
                return r8.o_2.a;
            case 4:
                o0.k2_2 allSongs = (MutableState) this.arm;
                MediaItem mediaItem2 = (MediaItem) this.rocket;
                if (!((Boolean) this.flag.getValue()).booleanValue()) {
                    q9.b0_2 errorMessage = PlaybackStore.errorMessage;
                    errorMessage.getClass();
                    errorMessage.i(null, "Still loading the songs…");
                } else {
                    List list = (List) allSongs.getValue();
                    // A null or empty song list does nothing and shows no message. Otherwise play
                    // starts at index 0 under the item's title and kind.
                    if (list != null && !list.isEmpty()) {
                        PlaybackController.playTracks(list, 0, mediaItem2.title, mediaItem2.kind);
                    }
                }
                return r8.o_2.a;
            default:
                o0.k2_2 query = (MutableState) this.arm;
                MutableState results = (MutableState) this.rocket;
                MutableState hasSearched = this.flag;
                if (!((Boolean) hasSearched.getValue()).booleanValue() && !m9.d_2.V((String) query.getValue())) {
                    // The flag is set before the job is passed on, so later calls skip the search
                    // until something resets it. A query for which m9.d_2.V is true is never
                    // searched.
                    hasSearched.setValue(Boolean.TRUE);
                    n9.v_2.o(PlaybackStore.scope, null, new a1.u_2(query, results, hasSearched, null, 2), 3);
                }
                return r8.o_2.a;
        }
    }

    /**
     * Sets the same fields as the other constructor but takes flag first.
     */
    public ActionFunction(MutableState flag, Object arm, Object rocket, int variant) {
        this.variant = variant;
        this.flag = flag;
        this.arm = arm;
        this.rocket = rocket;
    }
}
