/*
 * Serves as one two-argument function class for many callbacks, chosen by variant. Cases 0 to 15
 * take a composer and an Integer and call composable functions. Cases 16 to 22 combine or pass
 * through their arguments. The rest forward a Long and a UniffiRustCallStatus to one of the
 * EncoreCore clean methods. Composer cases return r8.o_2.a, and the others return the computed
 * value.
 */
package app.library;

import uniffi.encore_ffi.EncoreCore;
import uniffi.encore_ffi.UniffiRustCallStatus;

public final class EncoreCoreDispatcher implements e9.e_2 {

    /**
     * Fixed at construction; any value outside 0 to 28, negatives included, falls to cleanMirror.
     */
    public final int variant;

    public EncoreCoreDispatcher(int variant) {
        this.variant = variant;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Object result = obj;
        int variant = this.variant;
        Integer count = null;
        Object found = null;
        r8.o_2 unit = r8.o_2.a;
        switch (variant) {
            case 0:
                o0.p_2 composer = (o0.p_2) obj;
                // When the low two bits of the Integer equal 2 and composer.B() is true, only
                // composer.P() runs and the content is skipped. For example, 6 & 3 is 2, while 7 &
                // 3 is 3 and always calls Content.
                if ((((Integer) obj2).intValue() & 3) == 2 && composer.B()) {
                    composer.P();
                } else {
                    PlaybackController.Content(composer, 0);
                }
                return unit;
            case 1:
                o0.p_2 composer2 = (o0.p_2) obj;
                if ((((Integer) obj2).intValue() & 3) == 2 && composer2.B()) {
                    composer2.P();
                } else {
                    l0.m0_2.b("Start mix", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer2, 6, 0, 131070);
                }
                return unit;
            case 2:
                o0.p_2 composer3 = (o0.p_2) obj;
                if ((((Integer) obj2).intValue() & 3) == 2 && composer3.B()) {
                    composer3.P();
                } else {
                    l0.o_2.b(g9.a_2.K(), null, null, 0L, composer3, 48, 12);
                }
                return unit;
            case 3:
                o0.p_2 composer4 = (o0.p_2) obj;
                if ((((Integer) obj2).intValue() & 3) == 2 && composer4.B()) {
                    composer4.P();
                } else {
                    o0.d_2.a(l0.j_2.a.a(new h1.v_2(PlaybackController.ColorDim)), SongJsonKt.providedContent, composer4, 56);
                }
                return unit;
            case 4:
                o0.p_2 composer5 = (o0.p_2) obj;
                if ((((Integer) obj2).intValue() & 3) == 2 && composer5.B()) {
                    composer5.P();
                } else {
                    long background = PlaybackController.backgroundColor;
                    long dim = PlaybackController.ColorDim;
                    o0.l2_2 typography = l0.h.a;
                    // Builds the color scheme from the two PlaybackController colors, using dim
                    // and background in several slots and n0.a_2 values for the rest, then hands
                    // it to l0.p_2.a.
                    l0.f_2 colorScheme = new l0.f_2(dim, n0.a_2.h, n0.a_2.q, n0.a_2.i, n0.a_2.d, n0.a_2.s, n0.a_2.j, n0.a_2.t, n0.a_2.k, n0.a_2.C, n0.a_2.m, n0.a_2.D, n0.a_2.n, background, dim, background, dim, n0.a_2.B, n0.a_2.l, dim, n0.a_2.e, n0.a_2.c, n0.a_2.a, n0.a_2.f, n0.a_2.b, n0.a_2.g, n0.a_2.o, n0.a_2.p, n0.a_2.r, n0.a_2.u, n0.a_2.A, n0.a_2.v, n0.a_2.w, n0.a_2.x, n0.a_2.y, n0.a_2.z);
                    l0.p_2.a(colorScheme, null, null, composer5, 3072);
                }
                return unit;
            case 5:
                o0.p_2 composer6 = (o0.p_2) obj;
                ((Integer) obj2).getClass();
                PlaybackController.Content(composer6, o0.d_2.T(1));
                return unit;
            case 6:
                o0.p_2 composer7 = (o0.p_2) obj;
                ((Integer) obj2).getClass();
                PlaybackController.updateStatusCard(composer7, o0.d_2.T(1));
                return unit;
            case 7:
                o0.p_2 composer8 = (o0.p_2) obj;
                ((Integer) obj2).getClass();
                PlaybackController.showLoadingScreen(composer8, o0.d_2.T(1));
                return unit;
            case 8:
                o0.p_2 composer9 = (o0.p_2) obj;
                ((Integer) obj2).getClass();
                PlaybackController.AccountSection(composer9, o0.d_2.T(1));
                return unit;
            case 9:
                o0.p_2 composer10 = (o0.p_2) obj;
                ((Integer) obj2).getClass();
                PlaybackController.ImportContent(composer10, o0.d_2.T(1));
                return unit;
            case 10:
                o0.p_2 composer11 = (o0.p_2) obj;
                ((Integer) obj2).getClass();
                int changedFlags = o0.d_2.T(1);
                PlaybackController.UpdatePill(composer11, changedFlags);
                return unit;
            case 11:
                o0.p_2 composer12 = (o0.p_2) obj;
                ((Integer) obj2).getClass();
                PlaybackController.UpdatePill(composer12, o0.d_2.T(1));
                return unit;
            case 12:
                o0.p_2 composer13 = (o0.p_2) obj;
                ((Integer) obj2).getClass();
                PlaybackController.UpdatePill(composer13, o0.d_2.T(1));
                return unit;
            case 13:
                o0.p_2 composer14 = (o0.p_2) obj;
                ((Integer) obj2).getClass();
                PlaybackController.settingsScreen(composer14, o0.d_2.T(1));
                return unit;
            case 14:
                o0.p_2 composer15 = (o0.p_2) obj;
                ((Integer) obj2).getClass();
                PlaybackController.SignInScreen(composer15, o0.d_2.T(1));
                return unit;
            case 15:
                o0.p_2 composer16 = (o0.p_2) obj;
                ((Integer) obj2).getClass();
                PlaybackController.Content(composer16, o0.d_2.T(1));
                return unit;
            case 16:
                Boolean flag = (Boolean) obj;
                // Unboxing throws on a null Boolean; otherwise the same object is returned.
                flag.booleanValue();
                return flag;
            case 17:
                return ((v8.h) obj).t((v8.f_2) obj2);
            case 18:
                return ((v8.h) obj).t((v8.f_2) obj2);
            case 19:
                // Adds one per call, so 4 becomes 5.
                return Integer.valueOf(((Integer) obj).intValue() + 1);
            case 20:
                v8.f_2 element2 = (v8.f_2) obj2;
                // Only n9.g1_2 elements change the result. An Integer accumulator of 0 yields the
                // element itself, any other Integer n yields n + 1, and a non-Integer accumulator
                // is taken as 1 and yields 2. Other elements return the accumulator unchanged.
                if (element2 instanceof n9.g1_2) {
                    if (obj instanceof Integer) {
                        count = (Integer) obj;
                        found = count;
                    }
                    int current;
                    if (found != null) {
                        current = count;
                    } else {
                        current = 1;
                    }
                    result = current == 0 ? element2 : Integer.valueOf(current + 1);
                }
                return result;
            case 21:
                n9.g1_2 parentJob = (n9.g1_2) obj;
                v8.f_2 element3 = (v8.f_2) obj2;
                // Keeps the first non-null parent. When it is null, an n9.g1_2 element becomes the
                // result and anything else gives null.
                return parentJob != null ? parentJob : element3 instanceof n9.g1_2 ? (n9.g1_2) element3 : null;
            case 22:
                return (s9.u_2) obj;
            case 23:
                // Each of these cases passes the Long and the status object to a different
                // EncoreCore clean method and returns its result unchanged.
                return EncoreCore.cleanMusic((Long) obj, (UniffiRustCallStatus) obj2);
            case 24:
                return EncoreCore.cleanPlayback((Long) obj, (UniffiRustCallStatus) obj2);
            case 25:
                return EncoreCore.cleanImage((Long) obj, (UniffiRustCallStatus) obj2);
            case 26:
                return EncoreCore.cleanLibrary((Long) obj, (UniffiRustCallStatus) obj2);
            case 27:
                return EncoreCore.cleanGp((Long) obj, (UniffiRustCallStatus) obj2);
            case 28:
                return EncoreCore.cleanImport((Long) obj, (UniffiRustCallStatus) obj2);
            default:
                return EncoreCore.cleanMirror((Long) obj, (UniffiRustCallStatus) obj2);
        }
    }

    /**
     * The first argument is not stored; only variant is kept.
     */
    public EncoreCoreDispatcher(int ignored, int variant) {
        this.variant = variant;
    }
}
