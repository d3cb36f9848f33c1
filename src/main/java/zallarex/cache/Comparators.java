package zallarex.cache;

import java.util.Comparator;

/**
 * Natural order of each column type family, nulls first. Each family has its own instance, so two
 * columns compare alike exactly when their comparators are equal.
 */
final class Comparators {
    static final Comparator STR_COMP = natural();
    static final Comparator INT_COMP = natural();
    static final Comparator LONG_COMP = natural();
    static final Comparator SHORT_COMP = natural();
    static final Comparator FLOAT_COMP = natural();
    static final Comparator DOUBLE_COMP = natural();
    static final Comparator CHAR_COMP = natural();

    private static Comparator natural() {
        return Comparator.nullsFirst(Comparator.naturalOrder());
    }
}
