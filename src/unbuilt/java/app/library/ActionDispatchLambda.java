/*
 * Calls one of three AccountScreens composables chosen by case number, passing the stored action,
 * the composer cast from p1 and fixed changed flags; each case returns r8.o_2.a.
 */
package app.library;

            case 0: {
                // p2 is cast to Number and read, but its value is ignored; a non-Number p2 throws.
                o0.p_2 composer = (o0.p_2) p1;
                ((Number) p2).intValue();
                // The three composable modes all pass the same fixed T(7), whatever changed state
                // the caller had.
                int changedFlags = o0.d_2.T(7);
                AccountScreens.usersSection(this.action, composer, changedFlags);
                return r8.o_2.a;
            }
            case 1: {
                o0.p_2 composer = (o0.p_2) p1;
                ((Number) p2).intValue();
                int changedFlags = o0.d_2.T(7);
                AccountScreens.wrappedSection(this.action, composer, changedFlags);
                return r8.o_2.a;
            }
            case 2: {
                o0.p_2 composer = (o0.p_2) p1;
                ((Number) p2).intValue();
                int changedFlags = o0.d_2.T(7);
                AccountScreens.showMacLinkScreen(this.action, composer, changedFlags);
                return r8.o_2.a;
            }
