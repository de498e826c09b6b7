package app.library;

import android.content.Context;

import java.util.List;

public final class MultiActionRunnable implements e9.a_2 {

    public final int variant;
    public final Object first;
    public final Object second;

    public MultiActionRunnable(int variant, Object first, Object second) {
        this.variant = variant;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        r8.o_2 unit = r8.o_2.a;
        Object obj = this.second;
        Object obj2 = this.first;
        switch (this.variant) {
            case 0:
                // Cases 0 to 5 cast first and second according to the variant, so passing the
                // wrong types throws ClassCastException.
                n9.v_2.o((s9.c_2) obj2, null, new CacheBody((o0.x0_2) obj, null, 2), 3);
                return unit;
            case 1:
                PlaybackController.launchFetch(s8.o_2.F(s8.p_2.l((Track) obj2), (List) obj), 0, "Search", null);
                return unit;
            case 2:
                Track track = (Track) obj2;
                ((o0.x0_2) obj).setValue(Boolean.FALSE);
                PlaybackController.startSongRadio(track);
                return unit;
            case 3:
                ((e9.c_2) obj2).invoke(obj);
                return unit;
            case 4:
                Context context = (Context) obj2;
                Release downloadedApp = SongJsonKt.downloadedApp((DownloadState) ((o0.x0_2) obj).getValue());
                // If a downloaded release exists it is installed with this context. Otherwise a
                // job is launched with the context instead.
                if (downloadedApp != null) {
                    s9.c_2 updaterScope = RewindUpdater.scope;
                    RewindUpdater.installUpdate(downloadedApp, context);
                } else {
                    n9.v_2.o(PlaybackStore.scope, null, new a0.o0_2(context, null, 4), 3);
                }
                return unit;
            case 5:
                e9.a_2 action = (e9.a_2) obj2;
                o0.x0_2 mutableState = (o0.x0_2) obj;
                boolean debugMode = PlaybackController.debugMode;
                // The action runs only when the value is strictly above 260. The state is reset to
                // 0 either way.
                if (((Number) mutableState.getValue()).floatValue() > 260.0f) {
                    action.invoke();
                }
                mutableState.setValue(Float.valueOf(0.0f));
                return unit;
            default:
                o0.x0_2 mutableState2 = (o0.x0_2) obj;
                PlaybackState3 playbackState3 = (PlaybackState3) obj2;
                boolean debugMode2 = PlaybackController.debugMode;
                Float f = (Float) mutableState2.getValue();
                if (f != null) {
                    r8.f_2[] pairs = new r8.f_2[1];
                    // The stored fraction is scaled by the duration. For example, 0.25 with a
                    // duration of 200 seeks to 50.0.
                    Double valueOf = Double.valueOf(f.floatValue() * playbackState3.duration);
                    pairs[0] = new r8.f_2("position", valueOf);
                    PlaybackController.launchImport("seek", PlaybackController.buildJsonObject(pairs));
                }
                // A null value means no seek is pending. It is cleared even when nothing was sent.
                mutableState2.setValue(null);
                return unit;
        }
    }

    /**
     * Variant 6 stores the state in second and the playback state in first. The default branch
     * reads them in that order.
     */
    public MultiActionRunnable(o0.x0_2 mutableState, PlaybackState3 playbackState3) {
        this.variant = 6;
        this.second = mutableState;
        this.first = playbackState3;
    }
}
