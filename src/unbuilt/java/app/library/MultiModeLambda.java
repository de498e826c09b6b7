/*
 * Two-argument lambda whose mode picks one of six behaviours. Modes 0 to 4 act as composable
 * content: each casts the captured pair to the parameter types of one AccountScreens function,
 * then calls it with a constant flag passed through o0.d_2.T. Mode 5, made by the two-state
 * constructor, turns a position from its first argument into a fraction of the stored width and
 * writes it to the progress state.
 */
package app.library;

public final class MultiModeLambda implements e9.e_2 {
    public final int mode;
    public final Object first;
    public final Object second;

    /**
     * flags is accepted but never stored. second arrives typed as r8.c_2 but is held as Object, so
     * invoke must cast it per mode.
     */
    public MultiModeLambda(Object first, r8.c_2 second, int flags, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override // e9.e_2
    public final Object invoke(Object p1, Object p2) {
        int currentMode = this.mode;
        r8.o_2 unit = r8.o_2.a;
        Object second = this.second;
        Object first = this.first;
        switch (currentMode) {
            case 0: {
                String text = (String) first;
                e9.a_2 action = (e9.a_2) second;
                o0.p_2 composer = (o0.p_2) p1;
                ((Number) p2).intValue();
                // The flag constant depends only on the target screen: 55 here and in modes 2 and
                // 4, 57 in mode 1 and 49 in mode 3. The caller's second argument never affects it.
                int changed = o0.d_2.T(55);
                AccountScreens.CaptionText(text, action, composer, changed);
                return unit;
            }
            case 1: {
                PlaybackState3 state = (PlaybackState3) first;
                e9.c_2 block = (e9.c_2) second;
                o0.p_2 composer = (o0.p_2) p1;
                ((Number) p2).intValue();
                int changed = o0.d_2.T(57);
                AccountScreens.ImportSourceList(state, block, composer, changed);
                return unit;
            }
            case 2: {
                e9.c_2 onChange = (e9.c_2) first;
                e9.c_2 onSubmit = (e9.c_2) second;
                o0.p_2 composer = (o0.p_2) p1;
                ((Number) p2).intValue();
                int changed = o0.d_2.T(55);
                AccountScreens.ImportSection(onChange, onSubmit, composer, changed);
                return unit;
            }
            case 3: {
                StepsModel steps = (StepsModel) first;
                e9.c_2 block = (e9.c_2) second;
                o0.p_2 composer = (o0.p_2) p1;
                ((Number) p2).intValue();
                int changed = o0.d_2.T(49);
                AccountScreens.showSteps(steps, block, composer, changed);
                return unit;
            }
            case 4: {
                String title = (String) first;
                w0.a_2 content = (w0.a_2) second;
                o0.p_2 composer = (o0.p_2) p1;
                ((Number) p2).intValue();
                int changed = o0.d_2.T(55);
                AccountScreens.settingsRow(title, content, composer, changed);
                return unit;
            }
            default: {
                ((Number) p2).floatValue();
                androidx.compose.runtime.MutableState widthState = (androidx.compose.runtime.MutableState) first;
                androidx.compose.runtime.MutableState progressState = (androidx.compose.runtime.MutableState) second;
                // p1 must be an s1.q_2; its c field goes through g1.c_2.d to give the position.
                float position = g1.c_2.d(((s1.q_2) p1).c);
                // debug is read but never used.
                boolean debug = AccountScreens.debugMode;
                float barWidth = ((Number) widthState.getValue()).floatValue();
                // A position of 150 over a width of 300 gives 0.5 before z6.a_2.j is applied with
                // bounds 0.0f and 1.0f. A width of 0 gives Infinity or NaN rather than an
                // exception, because this is float division.
                progressState.setValue(z6.a_2.j(position / barWidth, 0.0f, 1.0f));
                return unit;
            }
        }
    }

    /**
     * Always builds mode 5, so modes 0 to 4 must come through the four-argument constructor.
     */
    public MultiModeLambda(androidx.compose.runtime.MutableState widthState, androidx.compose.runtime.MutableState progressState) {
        this.mode = 5;
        this.first = widthState;
        this.second = progressState;
    }
}
