/*
 * Resume hook for the static PlaybackSettings.ensureDefaultSettings: stores the resumed value,
 * sets label's sign bit and calls it again with itself.
 */
package app.library;

import internal.Continuation;
import org.json.JSONObject;

public final class JsonContinuation2 extends Continuation {
    public Object result;
    public JSONObject json;
    public int label;

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        this.label |= Integer.MIN_VALUE;
        return PlaybackSettings.ensureDefaultSettings(this);
    }

    public JsonContinuation2(coroutines.Continuation continuation) {
        super(continuation);
    }
}
