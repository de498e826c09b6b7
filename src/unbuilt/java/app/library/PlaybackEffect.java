package app.library;

import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import app.sona.music.PlaybackService;

/**
 * Mode 0 reads each collected value as a Boolean and ignores it, and mode 1 ignores it. Any other
 * mode requires a Number.
 */
public final class PlaybackEffect implements q9.e_2 {
    public final int mode;
    public final Object target;

    public PlaybackEffect(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override // q9.e_2
    public final Object a(Object value, v8.c_2 continuation) {
        int i = this.mode;
        r8.o_2 unit = r8.o_2.a;
        Object target = this.target;
        switch (i) {
            case 0: {
                ((Boolean) value).booleanValue();
                PlaybackService service = (PlaybackService) target;
                int defaultValue = PlaybackService.DEFAULT_VALUE;
                service.updatePromotedChip();
                return unit;
            }
            case 1: {
                g0.o_2 textInput = (g0.o_2) target;
                // Below API level 34 this mode does nothing on each emission.
                if (Build.VERSION.SDK_INT >= 34) {
                    InputMethodManager manager = textInput.a();
                    View view = textInput.b;
                    g0.e_2.a.a(manager, view);
                }
                return unit;
            }
            default: {
                // The float is forwarded without scaling or clamping.
                float floatValue = ((Number) value).floatValue();
                ((z1.s1_2) target).l.k(floatValue);
                return unit;
            }
        }
    }
}
