package uniffi.encore_ffi;

import e9.c_2;
import r8.o_2;

/**
 * One class stands in for many single-argument functions, with the int selector picking which one
 * runs.
 */
public final class UnaryFfiDispatcher
        implements c_2 {
    /**
     * The selector is fixed at construction and never changes.
     */
    public final int selector;

    public UnaryFfiDispatcher(int i) {
        this.selector = i;
    }

    @Override // e9.c_2
    public final Object invoke(Object obj) {
        // Each case casts obj to its own type: Long for free, RustBuffer.ByValue for lift, r8.o_2
        // for ignore. A wrong type throws ClassCastException.
        switch (this.selector) {
            case 0:
                return EncoreCore.freeAlbumJson((Long) obj);
            case 1:
                return EncoreCore.liftAlbumJson((RustBuffer.ByValue) obj);
            case 2:
                return EncoreCore.liftLike((RustBuffer.ByValue) obj);
            case 3:
                return EncoreCore.freePlaylistsJson((Long) obj);
            case 4:
                return EncoreCore.liftPlaylistsJson((RustBuffer.ByValue) obj);
            case 5:
                return EncoreCore.freeArtistJson((Long) obj);
            case 6:
                return EncoreCore.liftArtistJson((RustBuffer.ByValue) obj);
            case 7:
                return EncoreCore.freePlaylistJson((Long) obj);
            case 8:
                return EncoreCore.liftPlaylistJson((RustBuffer.ByValue) obj);
            case 9:
                return EncoreCore.freeSearch((Long) obj);
            case 10:
                return EncoreCore.liftSearch((RustBuffer.ByValue) obj);
            case 11:
                return EncoreCore.freePrevTrack((Long) obj);
            case 12:
                return EncoreCore.ignorePrevTrack((o_2) obj);
            case 13:
                return EncoreCore.freeSeek((Long) obj);
            case 14:
                return EncoreCore.ignoreSeek((o_2) obj);
            case 15:
                return EncoreCore.freeSearchAllJsonFuture((Long) obj);
            case 16:
                return EncoreCore.liftSearchAllJson((RustBuffer.ByValue) obj);
            case 17:
                return EncoreCore.freeAddToQueue((Long) obj);
            // Selector numbers are not grouped per operation; 17 and 18 are both free calls. Each
            // value must match what its creator expects.
            case 18:
                return EncoreCore.freeAddToPlaylist((Long) obj);
            case 19:
                return EncoreCore.ignoreAddToQueue((o_2) obj);
            case 20:
                return EncoreCore.freeSettingsJson((Long) obj);
            case 21:
                return EncoreCore.liftSettingsJson((RustBuffer.ByValue) obj);
            case 22:
                return EncoreCore.freeQueueJson((Long) obj);
            case 23:
                return EncoreCore.liftQueueJson((RustBuffer.ByValue) obj);
            case 24:
                return EncoreCore.ignoreAddToPlaylist((o_2) obj);
            case 25:
                return EncoreCore.freeTogglePause((Long) obj);
            case 26:
                return EncoreCore.ignoreTogglePause((o_2) obj);
            case 27:
                return EncoreCore.freeUnlike((Long) obj);
            case 28:
                return EncoreCore.unlikeIgnoreUnit((o_2) obj);
            // Any selector outside 0 to 28, including negatives, lands here and calls freeInvoke
            // rather than failing.
            default:
                return EncoreCore.freeInvoke((Long) obj);
        }
    }
}
