/*
 * Continuation frame for PlaybackStore.refreshQueueState. When resumed, it records the result,
 * sets the top bit of label and calls refreshQueueState again with itself.
 */
package app.library;

import org.json.JSONObject;

public final class JsonContinuation extends x8.c_2 {
    /**
     * Gives refreshQueueState a place to keep a JSONObject between suspensions; nothing in this
     * class reads it.
     */
    public JSONObject json;
    public final PlaybackStore owner;
    public int label;
    public Object result;

    public JsonContinuation(PlaybackStore playbackStore, x8.c_2 continuation) {
        super(continuation);
        this.owner = playbackStore;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        // ORing Integer.MIN_VALUE sets only the top bit, so label 1 becomes 0x80000001 and the
        // lower bits are kept.
        this.label |= Integer.MIN_VALUE;
        return this.owner.refreshQueueState(this);
    }
}
