/*
 * Continuation frame for AccountScreens.importPlaylist. Its public fields give importPlaylist
 * places to keep values between suspensions. Resuming records the result, sets label's top bit and
 * calls importPlaylist again with this frame.
 */
package app.library;

public final class SourceContinuation extends x8.c_2 {
    public String key;
    public e9.c_2 callback;
    public String name;
    public Object first;
    public Object second;
    public int count;
    public int index;
    public Object result;
    public int label;

    public SourceContinuation(v8.c_2 continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        this.label |= Integer.MIN_VALUE;
        // Both leading arguments are null; the stored fields of this frame carry what
        // importPlaylist needs.
        return AccountScreens.importPlaylist(null, null, this);
    }
}
