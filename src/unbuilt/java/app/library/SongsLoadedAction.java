/*
 * Saves a loaded song list as a playlist. While the loaded flag is false it only posts a message.
 * Once the flag is true, it passes a PlaylistSaveBody built from the list, the media item's id,
 * title and thumbnail, and the current subtitle to n9.v_2.o.
 */
package app.library;

import java.util.List;

public final class SongsLoadedAction implements e9.a_2 {
    public final MediaItem formState;
    public final androidx.compose.runtime.MutableState loadingFlag;
    public final androidx.compose.runtime.MutableState nameFlow;
    public final androidx.compose.runtime.MutableState songsFlow;

    /**
     * Parameters map by role, not by order: loaded goes to loadingFlag, tracks to songsFlow,
     * mediaItem to formState and subtitle to nameFlow.
     */
    public SongsLoadedAction(androidx.compose.runtime.MutableState loaded, androidx.compose.runtime.MutableState tracks, MediaItem mediaItem, androidx.compose.runtime.MutableState subtitle) {
        this.loadingFlag = loaded;
        this.songsFlow = tracks;
        this.formState = mediaItem;
        this.nameFlow = subtitle;
    }

    @Override
    public final Object invoke() {
        androidx.compose.runtime.MutableState loaded = this.loadingFlag;
        if (!((Boolean) loaded.getValue()).booleanValue()) {
            q9.b0_2 errorMessage = PlaybackStore.errorMessage;
            errorMessage.getClass();
            errorMessage.i(null, "Still loading the songs…");
        } else {
            List list = (List) this.songsFlow.getValue();
            // A null list after loading saves nothing and shows no message.
            if (list != null) {
                MediaItem mediaItem = this.formState;
                String id = mediaItem.id;
                String title = mediaItem.title;
                String subtitleText = (String) this.nameFlow.getValue();
                String thumbnail = mediaItem.thumbnail;
                n9.v_2.o(PlaybackStore.scope, null, new PlaylistSaveBody(list, id, title, subtitleText, thumbnail, null), 3);
            }
        }
        return r8.o_2.a;
    }
}
