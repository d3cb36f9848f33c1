package zallarex.cache;

import java.util.Set;
import java.util.SortedSet;

/**
 * The comparisons a column can be searched with. Each adds the matching keys to results; searchIn,
 * when not null, holds the keys an earlier condition left.
 */
interface ArithmeticOperations {
    void eq(Object value, SortedSet results, Set searchIn, Column c);
    void ne(Object value, SortedSet results, Set searchIn, Column c);
    void lt(Object value, SortedSet results, Set searchIn, Column c);
    void gt(Object value, SortedSet results, Set searchIn, Column c);
    void le(Object value, SortedSet results, Set searchIn, Column c);
    void ge(Object value, SortedSet results, Set searchIn, Column c);
    void lk(Object value, SortedSet results, Set searchIn, Column c);
    void bw(Object[] params, SortedSet results, Set searchIn, Column c);
    void in(Object[] params, SortedSet results, Set searchIn, Column c);
    void nn(Object[] params, SortedSet results, Set searchIn, Column c);
}
