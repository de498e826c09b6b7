package app.library;

import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
