package app.library;

import java.util.List;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

public final class TrackAction implements Function0<Unit> {
    public final int $id;
    public final Track item;

    public TrackAction(Track track, int i) {
        this.$id = i;
        this.item = track;
    }

    @Override
    public final Unit invoke() {
        // Cases 0, 1 and default do nothing when the track is null. Case 4 reads item.id, so it
        // needs a non-null track. Cases 2 and 3 push item as it is.
        switch (this.$id) {
            case 0:
                Track track = this.item;
                if (track != null) {
                    // The job is started on PlaybackStore.scope, not on a scope belonging to the
                    // caller.
                    BuildersKt.launch(PlaybackStore.INSTANCE.getScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MusicActionCoroutine(track, null, 5));
                }
                return Unit.INSTANCE;
            case 1:
                Track track2 = this.item;
                if (track2 != null) {
                    AccountScreens.INSTANCE.startSongRadio(track2);
                }
                return Unit.INSTANCE;
            case 2:
                PlaybackStore.INSTANCE.getErrorFlow().setValue(this.item);
                return Unit.INSTANCE;
            case 3:
                PlaybackStore.INSTANCE.getErrorFlow().setValue(this.item);
                return Unit.INSTANCE;
            case 4:
                LaunchersKt.launch(new PlaybackCommandAction(0, this.item.getId()));
                return Unit.INSTANCE;
            default:
                Track track3 = this.item;
                if (track3 != null) {
                    String str = track3.getId();
                    String str2 = track3.getTitle();
                    String str3 = track3.getArtist();
                    String str4 = track3.getThumbnail() != null ? track3.getThumbnail() : "";
                    // The download gets the track twice: as a one-element list and as its separate
                    // id, title, artist and art fields.
                    List listOf = CollectionsKt.listOf(track3);
                    LaunchersKt.launch(new SongDownloadContinuation(listOf, str, str2, str3, str4));
                }
                return Unit.INSTANCE;
        }
    }
}
