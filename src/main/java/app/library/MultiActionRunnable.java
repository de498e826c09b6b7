package app.library;

import android.content.Context;

import java.util.List;

public final class MultiActionRunnable implements kotlin.jvm.functions.Function0<kotlin.Unit> {

    public final int variant;
    public final Object first;
    public final Object second;

    public MultiActionRunnable(int variant, Object first, Object second) {
        this.variant = variant;
        this.first = first;
        this.second = second;
    }

    @Override
    public final kotlin.Unit invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        Object obj = this.second;
        Object obj2 = this.first;
        switch (this.variant) {
            case 0:
                // Cases 0 to 5 cast first and second according to the variant, so passing the
                // wrong types throws ClassCastException.
                kotlinx.coroutines.BuildersKt.launch((kotlinx.coroutines.CoroutineScope) obj2, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (kotlin.jvm.functions.Function2) new SuspendTask(obj, 2));
                return unit;
            case 1:
                PlaybackSettings.INSTANCE.setQueue(0, kotlin.collections.CollectionsKt.plus((java.util.Collection) kotlin.collections.CollectionsKt.listOf((Track) obj2), (Iterable) obj));
                return unit;
            case 2:
                Track track = (Track) obj2;
                ((androidx.compose.runtime.MutableState) obj).setValue(Boolean.FALSE);
                AccountScreens.INSTANCE.startSongRadio(track);
                return unit;
            case 3:
                ((kotlin.jvm.functions.Function1) obj2).invoke(obj);
                return unit;
            case 4:
                Context context = (Context) obj2;
                Release downloadedApp = SongJsonKt.downloadedApp((UpdateState) ((androidx.compose.runtime.MutableState) obj).getValue());
                // If a downloaded release exists it is installed with this context. Otherwise an
                // update check is started instead.
                if (downloadedApp != null) {
                    RewindUpdater.INSTANCE.installUpdate(downloadedApp, context);
                } else {
                    RewindUpdater.INSTANCE.startUpdateCheck();
                }
                return unit;
            case 5:
                kotlin.jvm.functions.Function0 action = (kotlin.jvm.functions.Function0) obj2;
                androidx.compose.runtime.MutableState mutableState = (androidx.compose.runtime.MutableState) obj;
                boolean debugMode = AccountScreens.INSTANCE.getDebugMode();
                // The action runs only when the value is strictly above 260. The state is reset to
                // 0 either way.
                if (((Number) mutableState.getValue()).floatValue() > 260.0f) {
                    action.invoke();
                }
                mutableState.setValue(Float.valueOf(0.0f));
                return unit;
            default:
                androidx.compose.runtime.MutableState mutableState2 = (androidx.compose.runtime.MutableState) obj;
                Playback playbackState3 = (Playback) obj2;
                boolean debugMode2 = AccountScreens.INSTANCE.getDebugMode();
                Float f = (Float) mutableState2.getValue();
                if (f != null) {
                    kotlin.Pair[] pairs = new kotlin.Pair[1];
                    // The stored fraction is scaled by the duration. For example, 0.25 with a
                    // duration of 200 seeks to 50.0.
                    Double valueOf = Double.valueOf(f.floatValue() * playbackState3.getDuration());
                    pairs[0] = new kotlin.Pair("position", valueOf);
                    PlaybackController.INSTANCE.launchImport("seek", SongJsonKt.buildJsonObject(pairs));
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
    public MultiActionRunnable(androidx.compose.runtime.MutableState mutableState, Playback playbackState3) {
        this.variant = 6;
        this.second = mutableState;
        this.first = playbackState3;
    }
}
