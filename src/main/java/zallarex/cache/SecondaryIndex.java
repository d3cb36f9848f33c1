package zallarex.cache;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Category;
import org.apache.regexp.RE;

/**
Secondary index.  Keys are mapped to their primary keys.
*/
class SecondaryIndex extends Index {

  /** Logger. */
  static Category log = Category.getInstance(SecondaryIndex.class.getName());

  /** Comparator for the key sets. */
  private Comparator setComparator;

  /** Constructor. */
  public SecondaryIndex(Column[] columns, Cache cache, Comparator setComparator) {
    // The index orders values by the first column's comparator. Each value maps to a TreeSet of
    // the Keys holding it, ordered by setComparator.
    super(columns, columns[0].getComparator(), cache);
    this.setComparator = setComparator;
  }

  /** Collect cached entries that are equal. */
  public void eq(Object value, SortedSet results, Set searchIn, Column column) {
    SortedSet set = (SortedSet) index.get(value);
    if (set != null) { results.addAll(set); }
  }
  
  /** Collect cached entries that are not equal. */
  public void ne(Object value, SortedSet results, Set searchIn, Column column) {
    Comparator c = index.comparator();
    // Check if we can use the search results instead
    if (useSearchResults(searchIn)) {
      // Each searched key's column value is looked up again, so the whole bucket sharing that
      // value is added, not just the searched key.
      Iterator i = searchIn.iterator();
      while (i.hasNext()) {
        Key key = (Key) i.next();
        Object keyValue = key.values[columns[0].getIndex()];
        if (c.compare(keyValue, value) != 0) {
          results.addAll((SortedSet) index.get(keyValue));
        }
      }
    }
    // Default method
    else {
      Iterator i = index.entrySet().iterator();
      while (i.hasNext()) {
        Map.Entry entry = (Map.Entry) i.next();
        if (c.compare(entry.getKey(), value) != 0) {
          results.addAll((SortedSet) entry.getValue());
        }
      }
    }
  }

  /** Collect cached entries that are greater than. */
  public void gt(Object value, SortedSet results, Set searchIn, Column column) {
    // tailMap includes the value itself, so the equal bucket is skipped to make the test strict.
    SortedMap map = index.tailMap(value);
    Comparator c = index.comparator();
    Iterator i = map.entrySet().iterator();
    while (i.hasNext()) {
      Map.Entry entry = (Map.Entry) i.next();
      if (c.compare(entry.getKey(), value) != 0) {
        results.addAll((SortedSet) entry.getValue());
      }
    }
  }
  
  /** Collect cached entries that are less than. */
  public void lt(Object value, SortedSet results, Set searchIn, Column column) {
    // headMap excludes the value, which gives a strict less-than.
    SortedMap map = index.headMap(value);
    Iterator i = map.entrySet().iterator();
    while (i.hasNext()) {
      results.addAll((SortedSet) ((Map.Entry) i.next()).getValue());
    }
  }

  /** Collect cached entries that are greater than or equal to. */
  public void ge(Object value, SortedSet results, Set searchIn, Column column) {
    // tailMap includes the value, which gives greater-or-equal.
    SortedMap map = index.tailMap(value);
    Iterator i = map.entrySet().iterator();
    while (i.hasNext()) {
      Map.Entry entry = (Map.Entry) i.next();
      results.addAll((SortedSet) entry.getValue());
    }
  }
  
  /** Collect cached entries that are less than or equal to. */
  public void le(Object value, SortedSet results, Set searchIn, Column column) {
    // headMap excludes the value, so the equal bucket is added first through eq.
    eq(value, results, searchIn, column);
    SortedMap map = index.headMap(value);
    Iterator i = map.entrySet().iterator();
    while (i.hasNext()) { results.addAll((SortedSet) ((Map.Entry) i.next()).getValue()); }
  }
  
  /** Convert Sybase like pattern with _ and % wildcards to a Java RE with . and .* */
  static final String[] sybToRegex(String sybPattern) {
    // A null pattern yields two nulls, which lk reports as an error.
    if (sybPattern == null) {
      return new String[2];
    }

    char[] arr = sybPattern.toCharArray();
    int marker = -1;

    // Walking from the end lets insertions shift only the tail. The characters before i stay
    // unchanged, so arr[i - 1] still holds the original character when the escape check runs.
    for (int i = arr.length - 1; i >= 0; i--) {
        // A wildcard preceded by a backslash is left as it is.
        if (i == 0 || arr[i - 1] != '\\') {
          // represents only one char
          if (arr[i] == '_')  {
            arr[i] = '.';
            marker = i + 1;
          }

          // matches any number of chars
          else if (arr[i] == '%') {
            arr[i] = '*';

            // '%' becomes ".*": the '*' stays at i and a '.' is inserted in front of it.
            char[] newArr = new char[arr.length + 1];
            System.arraycopy(arr, 0, newArr, 0, i);
            newArr[i] = '.';
            System.arraycopy(arr, i, newArr, i + 1, arr.length - i);
            arr = newArr;
            // Since the walk runs backwards, marker ends just after the leftmost wildcard's
            // position before any '^' is added.
            marker = i + 1;
          }
          if (i == arr.length - 1) {
            // A last character that is not a '%' anchors the end with '$'.
            char[] newArr = new char[arr.length + 1];
            System.arraycopy(arr, 0, newArr, 0, arr.length);
            newArr[arr.length] = '$';
            arr = newArr;
          }
        }
      if (i == 0) {
        // The start is always anchored with '^'. This shifts everything by one, which is why
        // the prefix below starts at index 1.
        char[] newArr = new char[arr.length + 1];
        System.arraycopy(arr, 0, newArr, 1, arr.length);
        newArr[0] = '^';
        arr = newArr;
      }
    }

    String[] result = new String[2];
    result[0] = new String(arr);
    // For "ab%c" the regex is "^ab.*c$", marker is 3 and the prefix is "ab". With no wildcard, or
    // with one first, marker stays at most 1 and there is no prefix.
    result[1] = marker <= 1 ? null : result[0].substring(1, marker);
    return result;
  }

  /** Collect cached entries that are like. */
  public void lk(Object value, SortedSet results, Set searchIn, Column column) {
    RE re; String[] val = sybToRegex((String) value);
    if (val[0] == null) { log.error("Cannot perform likes on null strings"); return; }
    try { re = new RE(val[0]); } catch (Exception e) { log.error("Exception in creating Reg Exp "); return; }

    // iterate through keys if we don't use searchIn
    if (val[1] != null && !useSearchResults(searchIn)) {
      Iterator i = index.entrySet().iterator();
      while (i.hasNext()) {
        Map.Entry entry = (Map.Entry) i.next();
        String key = (String) entry.getKey();
        // Null keys are compared as the empty string.
        key = key == null ? "" : key; // allow null keys

        // compare non-wildcard prefix
        String subKey = key.length() >= val[1].length() ?
                                        key.substring(0, val[1].length()) :
                                        key;
        int result = Comparators.STR_COMP.compare(val[1], subKey);
        if (result < 0) {
          return; // short-circuit
        }
        else if (result == 0 && key != null && re.match(key)) {
          results.addAll((SortedSet) entry.getValue());
        }
      }
    }

    // Check if we can use the search results instead
    if (useSearchResults(searchIn)) {
      Iterator i = searchIn.iterator();
      while (i.hasNext()) {
        Key key = (Key) i.next();
        Object keyValue = key.values[columns[0].getIndex()];
        if (keyValue != null && re.match((String) keyValue)) {
          results.addAll((SortedSet) index.get(keyValue));
        }
      }
    }
    // Default method
    else {
      Iterator i = index.entrySet().iterator();
      while (i.hasNext()) {
        Map.Entry entry = (Map.Entry) i.next();
        String key = (String) entry.getKey();
        if (key != null && re.match(key)) {
          results.addAll((SortedSet) entry.getValue());
        }
      }
    }
  }

  /** Collect cached entries using between clause. */
  public void bw(Object[] values, SortedSet results, Set searchIn, Column column) {
    Object val1 = ((Param) values[0]).getValue();
    Object val2 = ((Param) values[1]).getValue();
    // Bounds may come in either order. They are swapped so that subMap, which rejects a lower
    // bound above the upper, gets the smaller first.
    int result = index.comparator().compare(val1, val2);
    if (result <= 0) {
      SortedMap submap = index.subMap(val1, val2);
      Iterator i = submap.entrySet().iterator();
      while (i.hasNext()) {
        results.addAll((SortedSet) ((Map.Entry) i.next()).getValue());
      }
      // subMap excludes its upper bound, so that bucket is added on its own to make the range
      // inclusive. For example, between 2 and 5 takes 2, 3 and 4 from subMap and 5 here.
      SortedSet greatest = (SortedSet) index.get(val2);
      if (greatest != null) {
        results.addAll(greatest);
      }
    }
    else {
      SortedMap submap = index.subMap(val2, val1);
      Iterator i = submap.entrySet().iterator();
      while (i.hasNext()) {
        results.addAll((SortedSet) ((Map.Entry) i.next()).getValue());
      }
      SortedSet greatest = (SortedSet) index.get(val1);
      if (greatest != null) {
        results.addAll(greatest);
      }
    }
  }

  /** Collect cached entries that are in. */
  public void in(Object[] values, SortedSet results, Set searchIn, Column column) {
    // Repeated values add nothing twice, since results is a set.
    for (int i = 0; i < values.length; i++) {
      SortedSet set = (SortedSet) index.get(((Param) values[i]).getValue());
      if (set != null) { results.addAll(set); }
    }
  }

  /** Collect cached entries that are not in. */
  public void nn(Object[] values, SortedSet results, Set searchIn, Column column) {
    Comparator c = index.comparator();
    // Check if we can use the search results instead
    if (useSearchResults(searchIn)) {
      Iterator i = searchIn.iterator();
      /*Iterates through searchIn with each iteration we check is Set
      values contain the key in the searchIn. Otherwise include all elements.*/
      while (i.hasNext()) {
        Key key = (Key) i.next();
        Object keyValue = key.values[columns[0].getIndex()];
        boolean toAdd = true;
        // A key is added unless its value compares equal to a listed value. With no values, every
        // key is added.
        for (int j = 0; j < values.length; j++) {
          if (c.compare(keyValue, ((Param) values[j]).getValue()) == 0) {
            toAdd = false;
            break;
          }
        }
        if (toAdd) {
          results.addAll((SortedSet) index.get(keyValue));
        }
      }
    }
    // Default method
    else {
      /*Iterates through index entry set with each iteration we check is Set
      values contain the key in the index. Otherwise include all elements.*/
      Iterator i = index.entrySet().iterator();
      while (i.hasNext()) {
        Map.Entry entry = (Map.Entry) i.next();
        boolean toAdd = true;
        for (int j = 0; j < values.length; j++) {
          if (c.compare(entry.getKey(), ((Param) values[j]).getValue()) == 0) {
            toAdd = false;
            break;
          }
        }
        if (toAdd) {
          results.addAll((SortedSet) entry.getValue());
        }
      }
    }
  }

  /**
  Delete key.

  @param key to delete.
  */
  public void delete(Key key) {
    // The bucket is found by the key's current column value, so this must run while the Key still
    // holds the value it was inserted with.
    SortedSet set = (SortedSet) index.get(key.values[columns[0].getIndex()]);
    if (set != null) {
      set.remove(key);
      // Empty buckets are dropped, so scans never meet a value with no keys.
      if (set.size() == 0) {
        index.remove(key.values[columns[0].getIndex()]);
      }
    }
  }

  /**
  Insert key.

  @param key to insert.
  */
  public void insert(Key key) {
    updateKey(key);
    SortedSet set = (SortedSet) index.get(key.values[columns[0].getIndex()]);
    if (set == null) {
      set = new TreeSet(setComparator);
      index.put(key.values[columns[0].getIndex()], set);
    }
    set.add(key);
  }
  
  /** Override toString. */
  public String toString() {
    String text = new String();
    Iterator i = index.entrySet().iterator();
    while (i.hasNext()) {
      Map.Entry entry = (Map.Entry) i.next();
      text += entry.getKey() + ":";
      text += entry.getValue() + "\n";
    }
    return text;
  }

}
