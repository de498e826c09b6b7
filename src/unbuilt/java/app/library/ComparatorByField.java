/*
 * Orders PlayEntry objects by their play.playedAt values through s8.p_2.h, and both switch
 * branches compare the same way. Arguments that are not PlayEntry raise ClassCastException.
 */
package app.library;

import java.util.Comparator;

public final class ComparatorByField implements Comparator {

    public final int variant;

    public ComparatorByField(int variant) {
        this.variant = variant;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.variant) {
            case 0:
                return s8.p_2.h(((PlayEntry) first).play.playedAt, ((PlayEntry) second).play.playedAt);
            default:
                return s8.p_2.h(((PlayEntry) first).play.playedAt, ((PlayEntry) second).play.playedAt);
        }
    }
}
