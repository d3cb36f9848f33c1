package zallarex.cache;

import java.util.Comparator;
import java.util.Set;
import java.util.TreeMap;

/**
 * Abstract Index class which all other index classes should derive from.
 * It is a thin abstraction over Java's TreeMap.
 */
abstract class Index implements ArithmeticOperations {

  /**
   * Keys are ordered by the comparator given to the constructor.
   */
  protected TreeMap index;
  protected Cache cache;

  protected Column[] columns;

  
  /**
   * Create an Index with given column definition.  The first column is
   * always the index column.
   */
  public Index(Column[] columns,Comparator comp,Cache cache) {
    this.index = new TreeMap(comp);
    this.cache = cache;
    this.columns = columns;
  }

  
  /**
   * Update values array in Key object.  Column definitions cached in
   * Index object must correspond to slots in the Key object.
   */
  public final void updateKey(Key key) {
    for (int i=0;i < columns.length;i++) {
       // Each column writes into its own slot, columns[i].getIndex(), of key.values. That slot
       // must lie within the Key array, which has 12 slots.
       key.values[columns[i].getIndex()] = columns[i].getValue(key.e);
    }
  }
 
    
  /**
   * Returns name of column used as Index
   */
  public final String getName() {
    // Column 0 is the indexed column. An empty columns array throws
    // ArrayIndexOutOfBoundsException.
    return columns[0].getName();
  }
  

  /**
   * Returns size -- the number of keys in the Map
   */
  public final int size() {
    return index.size();
  }
  
  
  public String toString() {
    return index.keySet().toString();
  }
  
  
  public final Comparator comparator() {
    return index.comparator();
  }

  
  public final void clear() {
    index.clear();
  }
  
  
  /**
   *
   * Returns whether the results set used for an Index search should be used
   * or not.
   *
   * If the search list is small relative to the index (under 10%), the
   * search results are used.
   *
   * @param searchIn the results of applying an index to the search condition
   *
   * @return whether to use the results of the searchIn condition
   *
   */
  
  boolean useSearchResults(Set searchIn) {
  
    // null means the index could not narrow the search.
    if (searchIn == null) {
       return false;
    }
    
    // The test is strictly below 10%. For example, 50 of 1000 keys (0.05) are used, while 100 of
    // 1000 (0.1) are not. On an empty index the division yields NaN or Infinity, so the result is
    // false.
    return (((double)searchIn.size() / (double)size()) < 0.1);
  
  }
  
}
