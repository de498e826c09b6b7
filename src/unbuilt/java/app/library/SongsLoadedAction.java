package app.library;

import java.util.List;

public final class SongsLoadedAction implements e9.a_2 {
    public final MediaItem formState;
    public final o0.x0_2 loadingFlag;
    public final o0.x0_2 nameFlow;
    public final o0.x0_2 songsFlow;

    public SongsLoadedAction(o0.x0_2 mutableState, o0.x0_2 mutableState2, MediaItem mediaItem, o0.x0_2 mutableState3) {
        this.loadingFlag = mutableState;
        this.songsFlow = mutableState2;
        this.formState = mediaItem;
        this.nameFlow = mutableState3;
    }

    @Override
    public final Object invoke() {
        o0.x0_2 mutableState = this.loadingFlag;
        // A false loadingFlag shows the "still loading" message and saves nothing. A true flag
        // with a null song list does nothing at all.
        if (!((Boolean) mutableState.getValue()).booleanValue()) {
            q9.b0_2 errorMessage = PlaybackStore.errorMessage;
            errorMessage.getClass();
            errorMessage.i(null, "Still loading the songs…");
        } else {
            List list = (List) this.songsFlow.getValue();
            if (list != null) {
                MediaItem mediaItem = this.formState;
                String id = mediaItem.id;
                String title = mediaItem.title;
                // The value of nameFlow goes in as the fourth argument, just before the media
                // item's own thumbnail, which is the fifth.
                String thumbnailValue = (String) this.nameFlow.getValue();
                String thumbnail = mediaItem.thumbnail;
                n9.v_2.o(PlaybackStore.scope, null, new PlaylistSaveBody(list, id, title, thumbnailValue, thumbnail, null), 3);
            }
        }
        return r8.o_2.a;
    }
}
