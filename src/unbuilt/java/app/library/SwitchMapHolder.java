/*
 * Builds a table from ResultCode ordinal to a 1-based case index: RETRY 1, OK 2, REFUSED 3; slots
 * left unset stay 0.
 */
package app.library;

public abstract class SwitchMapHolder {
    // Maps ResultCode ordinals to switch case indices.
    public static final int[] $SwitchMap$app$library$ResultCode;

    static {
        int[] map = new int[ResultCode.values().length];
        // Each entry is guarded, so a constant missing at run time leaves its slot at 0 instead of
        // failing class setup.
        try {
            map[ResultCode.RETRY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[ResultCode.OK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[ResultCode.REFUSED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$library$ResultCode = map;
    }
}
