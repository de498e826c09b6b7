package app.library;

import collections.ListUtils;
import functions.ActionCallback;
import java.util.List;
import jobs.CoroutineBuilders;
import lang.Unit;

public final class TrackAction implements ActionCallback {
    public final int $id;
    public final Track item;

    public TrackAction(Track track, int i) {
        this.$id = i;
        this.item = track;
    }

    @Override
    public final Object invoke() {
        // Cases 0, 1 and default do nothing when the track is null. Case 4 reads item.id, so it
        // needs a non-null track. Cases 2 and 3 push item as it is.
        switch (this.$id) {
            case 0:
                Track track = this.item;
                if (track != null) {
                    // The job is started on PlaybackStore.scope, not on a scope belonging to the
                    // caller.
                    CoroutineBuilders.async(PlaybackStore.scope, null, new MusicActionCoroutine(track, null, 5), 3);
                }
                return Unit.INSTANCE;
            case 1:
                Track track2 = this.item;
                if (track2 != null) {
                    PlaybackController.startSongRadio(track2);
                }
                return Unit.INSTANCE;
            case 2:
                PlaybackStore.errorFlow.push(this.item);
                return Unit.INSTANCE;
            case 3:
                PlaybackStore.errorFlow.push(this.item);
                return Unit.INSTANCE;
            case 4:
                CoroutineBuilders.async(PlaybackStore.scope, null, new PlaybackCommandAction(this.item.id, null, 0), 3);
                return Unit.INSTANCE;
            default:
                Track track3 = this.item;
                if (track3 != null) {
                    String str = track3.id;
                    String str2 = track3.title;
                    String str3 = track3.artist;
                    String str4 = track3.art;
                    // The download gets the track twice: as a one-element list and as its separate
                    // id, title, artist and art fields.
                    List listOf = ListUtils.listOf(track3);
                    CoroutineBuilders.async(PlaybackStore.scope, null, new SongDownloadContinuation(listOf, str, str2, str3, str4, null), 3);
                }
                return Unit.INSTANCE;
        }
    }
}
