/*
 * Routes a single-argument call to one of thirty EncoreCore helpers, chosen by the fixed selector,
 * and returns whatever that helper returns. The helpers take one of three argument types: Long,
 * RustBuffer.ByValue or r8.o_2. Callers must pass the type that matches their selector.
 */
package uniffi.encore_ffi;

import e9.c_2;
import r8.o_2;

public final class UnaryFfiDispatcher
        implements c_2 {
    /**
     * Fixed after construction; values 0 to 28 each map to a distinct case, and all other values
     * fall to freeInvoke.
     */
    public final int selector;

    /**
     * There is no range check, so an out-of-range id is accepted and later treated as the default
     * case.
     */
    public UnaryFfiDispatcher(int selectorId) {
        this.selector = selectorId;
    }

    @Override // e9.c_2
    public final Object invoke(Object input) {
        // Each case casts input to its own type: Long for free, RustBuffer.ByValue for lift, r8.o_2
        // for ignore. A wrong type throws ClassCastException.
        switch (this.selector) {
            // Most operations appear as a Long-taking free call followed by a lift or ignore call;
            // for example, selector 0 calls freeAlbumJson and selector 1 calls liftAlbumJson.
            case 0:
                return EncoreCore.freeAlbumJson((Long) input);
            case 1:
                return EncoreCore.liftAlbumJson((RustBuffer.ByValue) input);
            // liftLike has no matching free case in this switch.
            case 2:
                return EncoreCore.liftLike((RustBuffer.ByValue) input);
            case 3:
                return EncoreCore.freePlaylistsJson((Long) input);
            case 4:
                return EncoreCore.liftPlaylistsJson((RustBuffer.ByValue) input);
            case 5:
                return EncoreCore.freeArtistJson((Long) input);
            case 6:
                return EncoreCore.liftArtistJson((RustBuffer.ByValue) input);
            case 7:
                return EncoreCore.freePlaylistJson((Long) input);
            case 8:
                return EncoreCore.liftPlaylistJson((RustBuffer.ByValue) input);
            case 9:
                return EncoreCore.freeSearch((Long) input);
            case 10:
                return EncoreCore.liftSearch((RustBuffer.ByValue) input);
            case 11:
                return EncoreCore.freePrevTrack((Long) input);
            case 12:
                return EncoreCore.ignorePrevTrack((o_2) input);
            case 13:
                return EncoreCore.freeSeek((Long) input);
            case 14:
                return EncoreCore.ignoreSeek((o_2) input);
            case 15:
                return EncoreCore.freeSearchAllJsonFuture((Long) input);
            case 16:
                return EncoreCore.liftSearchAllJson((RustBuffer.ByValue) input);
            case 17:
                return EncoreCore.freeAddToQueue((Long) input);
            // The pairing interleaves here: selectors 17 and 18 are two free calls, and their
            // ignore calls sit at selectors 19 and 24.
            case 18:
                return EncoreCore.freeAddToPlaylist((Long) input);
            case 19:
                return EncoreCore.ignoreAddToQueue((o_2) input);
            case 20:
                return EncoreCore.freeSettingsJson((Long) input);
            case 21:
                return EncoreCore.liftSettingsJson((RustBuffer.ByValue) input);
            case 22:
                return EncoreCore.freeQueueJson((Long) input);
            case 23:
                return EncoreCore.liftQueueJson((RustBuffer.ByValue) input);
            case 24:
                return EncoreCore.ignoreAddToPlaylist((o_2) input);
            case 25:
                return EncoreCore.freeTogglePause((Long) input);
            case 26:
                return EncoreCore.ignoreTogglePause((o_2) input);
            case 27:
                return EncoreCore.freeUnlike((Long) input);
            case 28:
                return EncoreCore.unlikeIgnoreUnit((o_2) input);
            // Any selector outside 0 to 28, such as 29 or -1, calls freeInvoke with the input cast
            // to Long.
            default:
                return EncoreCore.freeInvoke((Long) input);
        }
    }
}
