package app.library;

public final class ActionDispatchLambda implements e9.e_2 {
    public final int mode;
    public final e9.a_2 action;

    /**
     * This constructor always selects mode 3, the threshold mode.
     */
    public ActionDispatchLambda(e9.a_2 action) {
        this.mode = 3;
        this.action = action;
    }

    public ActionDispatchLambda(e9.a_2 action, int flags, int mode) {
        this.mode = mode;
        this.action = action;
    }

    @Override // e9.e_2
    public final Object invoke(Object p1, Object p2) {
        switch (this.mode) {
            case 0: {
                o0.p_2 composer = (o0.p_2) p1;
                ((Number) p2).intValue();
                // The three composable modes all pass the same fixed T(7), whatever changed state
                // the caller had.
                int i = o0.d_2.T(7);
                AccountScreens.usersSection(this.action, composer, i);
                return r8.o_2.a;
            }
            case 1: {
                o0.p_2 composer = (o0.p_2) p1;
                ((Number) p2).intValue();
                int i = o0.d_2.T(7);
                AccountScreens.wrappedSection(this.action, composer, i);
                return r8.o_2.a;
            }
            case 2: {
                o0.p_2 composer = (o0.p_2) p1;
                ((Number) p2).intValue();
                int i = o0.d_2.T(7);
                AccountScreens.showMacLinkScreen(this.action, composer, i);
                return r8.o_2.a;
            }
            default:
                // Reads p2 as a float and fires only strictly below -12, so -13 fires while -12
                // and 0 do not. p1 is ignored.
                if (((Number) p2).floatValue() < -12) {
                    this.action.invoke();
                    return r8.o_2.a;
                }
                return r8.o_2.a;
        }
    }
}
