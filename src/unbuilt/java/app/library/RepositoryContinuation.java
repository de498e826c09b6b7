/*
 * Continuation frame for PlaybackStore.syncDownloads. On resume it stores the value, sets label's
 * top bit and calls syncDownloads again with itself.
 */
package app.library;

public final class RepositoryContinuation extends x8.c_2 {
    public final PlaybackStore owner;
    public int label;
    public Object result;

    public RepositoryContinuation(PlaybackStore playbackStore, x8.c_2 continuation) {
        super(continuation);
        this.owner = playbackStore;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        this.label |= Integer.MIN_VALUE;
        // This frame is the only argument, so syncDownloads reads the result and label from it.
        return this.owner.syncDownloads(this);
    }
}
