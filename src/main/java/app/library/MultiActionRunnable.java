/*
 * Bundles seven small UI actions in one Function0 so one class can serve each callback. The
 * variant chosen at construction selects the branch of invoke, and first and second carry whatever
 * that branch casts them to. The branches act on Compose MutableState values, playback singletons
 * and coroutine launches, and each returns Unit.
 */
package app.library;

import android.content.Context;

import java.util.List;

public final class MultiActionRunnable implements kotlin.jvm.functions.Function0<kotlin.Unit> {

    /**
     * Selects the branch in invoke. Values 0 to 5 have their own cases, and any other value,
     * including the 6 set by the two-argument constructor, reaches the seek branch.
     */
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
        Object secondValue = this.second;
        Object firstValue = this.first;
        switch (this.variant) {
            case 0:
                // Launches a coroutine in the scope held by first, with an empty context and
                // default start, running a SuspendTask built from second and the number 2.
                kotlinx.coroutines.BuildersKt.launch((kotlinx.coroutines.CoroutineScope) firstValue, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (kotlin.jvm.functions.Function2) new SuspendTask(secondValue, 2));
                return unit;
            case 1:
                // The single track is placed before the elements of second, and the queue starts
                // at index 0. For example, track T with second [A, B] gives [T, A, B].
                PlaybackSettings.INSTANCE.setQueue(0, kotlin.collections.CollectionsKt.plus((java.util.Collection) kotlin.collections.CollectionsKt.listOf((Track) firstValue), (Iterable) secondValue));
                return unit;
            case 2:
                Track track = (Track) firstValue;
                ((androidx.compose.runtime.MutableState) secondValue).setValue(Boolean.FALSE);
                AccountScreens.INSTANCE.startSongRadio(track);
                return unit;
            case 3:
                ((kotlin.jvm.functions.Function1) firstValue).invoke(secondValue);
                return unit;
            case 4:
                Context context = (Context) firstValue;
                Release downloadedApp = SongJsonKt.downloadedApp((UpdateState) ((androidx.compose.runtime.MutableState) secondValue).getValue());
                // If a downloaded release exists it is installed with this context. Otherwise an
                // update check is started instead.
                if (downloadedApp != null) {
                    RewindUpdater.INSTANCE.installUpdate(downloadedApp, context);
                } else {
                    RewindUpdater.INSTANCE.startUpdateCheck();
                }
                return unit;
            case 5:
                kotlin.jvm.functions.Function0 action = (kotlin.jvm.functions.Function0) firstValue;
                androidx.compose.runtime.MutableState offsetState = (androidx.compose.runtime.MutableState) secondValue;
                // Only an offset strictly above 260 runs the action, so 300 triggers it and 260
                // does not. The offset is reset to 0 either way.
                if (((Number) offsetState.getValue()).floatValue() > 260.0f) {
                    action.invoke();
                }
                offsetState.setValue(Float.valueOf(0.0f));
                return unit;
            default:
                androidx.compose.runtime.MutableState seekState = (androidx.compose.runtime.MutableState) secondValue;
                Playback nowPlaying = (Playback) firstValue;
                Float seekFraction = (Float) seekState.getValue();
                if (seekFraction != null) {
                    kotlin.Pair[] pairs = new kotlin.Pair[1];
                    // The fraction is scaled by the track duration, so 0.25 of a 240 duration
                    // sends position 60.0. A null fraction sends nothing but is still cleared
                    // below.
                    Double valueOf = Double.valueOf(seekFraction.floatValue() * nowPlaying.getDuration());
                    pairs[0] = new kotlin.Pair("position", valueOf);
                    PlaybackController.INSTANCE.launchEngineCommand("seek", SongJsonKt.buildJsonObject(pairs));
                }
                seekState.setValue(null);
                return unit;
        }
    }

    /**
     * Sets variant 6 so invoke takes the default seek branch, with the playback as first and the
     * state as second.
     */
    public MultiActionRunnable(androidx.compose.runtime.MutableState seekState, Playback nowPlaying) {
        this.variant = 6;
        this.second = seekState;
        this.first = nowPlaying;
    }
}
