package app.library;

import java.util.ArrayList;
import java.util.List;

public final class FilterItemAction implements e9.a_2 {
    public final o0.x0_2 list;
    public final Track item;
    public final MediaItem repo;

    public FilterItemAction(MediaItem mediaItem, Track track, o0.x0_2 mutableState) {
        this.list = mutableState;
        this.item = track;
        this.repo = mediaItem;
    }

    @Override // e9.a_2
    public final Object invoke() {
        ArrayList arrayList;
        boolean debug = AccountScreens.debugMode;
        o0.x0_2 mutableState = this.list;
        // previous keeps the list as it was before filtering and is handed to the coroutine below.
        List previous = (List) mutableState.getValue();
        Iterable iterable = (List) mutableState.getValue();
        Track track = this.item;
        // A null list stays null, and no coroutine input is built from it here.
        if (iterable != null) {
            arrayList = new ArrayList();
            // Keep every entry whose id differs from the removed track.
            for (Object element : iterable) {
                // Every entry sharing the track's id is removed, not only the first one.
                if (!((Track) element).id.equals(track.id)) {
                    arrayList.add(element);
                }
            }
        } else {
            arrayList = null;
        }
        // The state is updated before the coroutine is launched, so the removal shows at once
        // whatever the coroutine later does.
        mutableState.setValue(arrayList);
        n9.v_2.o(PlaybackStore.scope, null, new HomeContentCoroutine(previous, this.repo, track, mutableState, null, 0), 3);
        return r8.o_2.a;
    }
}
