/*
 * Error callback bound to a context. When a Throwable arrives through u, mode 0 logs it with its
 * stack trace under the tag Rewind, and other modes drop it without any output.
 */
package app.library;

import android.util.Log;

public final class RewindJobHandler extends v8.a_2 implements n9.r_2 {
    public final int mode;

    public RewindJobHandler(v8.g_2 context, int mode) {
        super(context);
        this.mode = mode;
    }

    private final void onError(Throwable error) {
    }

    @Override // n9.r_2
    public final void u(Throwable error) {
        switch (this.mode) {
            case 0:
                // Passing error as the third argument makes Log.e record its stack trace, not just
                // the message.
                Log.e("Rewind", "background job failed", error);
                return;
            default:
                return;
        }
    }
}
