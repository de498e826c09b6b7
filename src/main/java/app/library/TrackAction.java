/*
 * Wraps one track action as a no-argument callback; caseId picks it when invoked: start a
 * MusicActionCoroutine, start song radio, open the add sheet, launch a playback command, or start
 * a download.
 */
package app.library;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

public final class TrackAction implements Function0<Unit> {
    public final int caseId;
    public final Track item;

    public TrackAction(Track track, int caseId) {
        this.caseId = caseId;
        this.item = track;
    }

    @Override
    public final Unit invoke() {
        switch (this.caseId) {
            case 0:
                Track track = this.item;
                if (track != null) {
                    // Runs in PlaybackStore's scope; a null track does nothing.
                    BuildersKt.launch(PlaybackStore.INSTANCE.getScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MusicActionCoroutine(track, null, 5));
                }
                return Unit.INSTANCE;
            case 1:
                Track radioTrack = this.item;
                if (radioTrack != null) {
                    AccountScreens.INSTANCE.startSongRadio(radioTrack);
                }
                return Unit.INSTANCE;
            case 2:
                // Cases 2 and 3 do the same thing, storing the track, null included, as the
                // add-sheet target.
                PlaybackStore.INSTANCE.getAddSheetTrack().setValue(this.item);
                return Unit.INSTANCE;
            case 3:
                PlaybackStore.INSTANCE.getAddSheetTrack().setValue(this.item);
                return Unit.INSTANCE;
            case 4:
                // item must be non-null here, since getId is called without a check.
                LaunchersKt.launch(new PlaybackCommandAction(0, this.item.getId()));
                return Unit.INSTANCE;
            default:
                Track downloadTrack = this.item;
                if (downloadTrack != null) {
                    String trackId = downloadTrack.getId();
                    String trackTitle = downloadTrack.getTitle();
                    String trackArtist = downloadTrack.getArtist();
                    // A missing thumbnail is passed as an empty string; every case id above 4
                    // reaches this download path.
                    String artUrl = downloadTrack.getThumbnail() != null ? downloadTrack.getThumbnail() : "";
                    LaunchersKt.launch(new SongDownloadContinuation(CollectionsKt.listOf(downloadTrack), trackId, trackTitle, trackArtist, artUrl));
                }
                return Unit.INSTANCE;
        }
    }
}
