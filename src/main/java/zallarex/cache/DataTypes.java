package zallarex.cache;

import java.util.Comparator;

/**
 * Lists the value types usable as key columns. A getter returning any other type, such as boolean
 * or byte, never becomes a column.
 */
public class DataTypes {
  // These static arrays
  // are initialized along with the class
  // all lookups are done through them
  private static final Class[] DATA_TYPES = { String.class,
                                              Integer.class,
                                              int.class,
                                              Long.class,
                                              long.class,
                                              Short.class,
                                              short.class,
                                              Double.class,
                                              double.class,
                                              Float.class,
                                              float.class,
                                              Character.class,
                                              char.class };
  /**
   * Each ID array holds indexes into DATA_TYPES; for example, INT_ID {1,2} selects Integer.class
   * and int.class. Reordering DATA_TYPES requires updating these indexes.
   */
  private static final int[] STR_ID = { 0 };
  private static final int[] INT_ID = { 1,2 };
  private static final int[] LONG_ID = { 3,4 };
  private static final int[] SHORT_ID = { 5,6 };
  private static final int[] DOUBLE_ID = { 7,8 };
  private static final int[] FLOAT_ID = { 9,10 };
  private static final int[] CHAR_ID = { 11,12 };

 /**
   * Static method which returns a boolean
   value which indicates whether the data type
   passed through is valid (supported).
   supported data types include
   <PRE>
     String
     Integer
     int
     Double
     double
     Float
     float
     Long
     long
     Short
     short
     Character
     char
   </PRE>
   */
   public static boolean isValid(Class c) {
    if (c == null) return false;
    for (int i=0; i<DATA_TYPES.length; i++) {
      if (c.equals(DATA_TYPES[i])) return true;
    }
    return false;
  }
  /**
     Static method which returns the appropriate
     comparator for the appropriate DataType,
     or null if the DataType is not supported.
  */
  public static Comparator getComparator(Class c) {
    // The null check must stay first, because the isX helpers call c.equals and would throw on
    // null.
    if (c == null) return null;
    // Each wrapper and its primitive share one comparator instance, so callers can compare
    // comparators with equals to tell whether two values are of one kind. The categories are
    // disjoint, so the order of these checks does not change the result.
    if (isString(c)) return Comparators.STR_COMP;
    if (isInt(c)) return Comparators.INT_COMP;
    if (isLong(c)) return Comparators.LONG_COMP;
    if (isShort(c)) return Comparators.SHORT_COMP;
    if (isFloat(c)) return Comparators.FLOAT_COMP;
    if (isDouble(c)) return Comparators.DOUBLE_COMP;
    if (isChar(c)) return Comparators.CHAR_COMP;
    // Every class in DATA_TYPES falls into one category above, so a class accepted by isValid
    // always gets a comparator. Only unsupported classes reach this null.
    return null;

  }

  /**
     Static method which returns a boolean indicating
     whether the data type passed through is a
     <PRE>String  </PRE>
  */
  public static boolean isString(Class c) {
    for (int i=0; i<STR_ID.length; i++)
      if (c.equals(DATA_TYPES[STR_ID[i]]))
        return true;
    return false;
  }
  /**
     Static method which returns a boolean indicating
     whether the data type passed through is a
     <UL>
     <LI>Character.class </LI>
     <LI>char.class </LI>
     </UL>
  */
  public static boolean isChar(Class c) {
    for (int i=0; i<CHAR_ID.length; i++)
      if (c.equals(DATA_TYPES[CHAR_ID[i]]))
        return true;
    return false;
  }

  /**
     Static method which returns a boolean indicating
     whether the data type passed through is a
     <UL>
     <LI>Integer.class </LI>
     <LI>int.class </LI>
     </UL>
  */
  public static boolean isInt(Class c) {
    for (int i=0; i<INT_ID.length; i++)
      if (c.equals(DATA_TYPES[INT_ID[i]]))
        return true;
    return false;
  }
  /**
     Static method which returns a boolean indicating
     whether the data type passed through is a
     <UL>
     <LI>Long.class </LI>
     <LI>long.class </LI>
     </UL>
  */
  public static boolean isLong(Class c) {

    for (int i=0; i<LONG_ID.length; i++)
      if (c.equals(DATA_TYPES[LONG_ID[i]]))
        return true;
    return false;
  }
  /**
     Static method which returns a boolean indicating
     whether the data type passed through is a
     <UL>
     <LI>Short.class </LI>
     <LI>short.class </LI>
     </UL>
  */
  public static boolean isShort(Class c) {

    for (int i=0; i<SHORT_ID.length; i++)
      if (c.equals(DATA_TYPES[SHORT_ID[i]]))
        return true;
    return false;
  }
  /**
     Static method which returns a boolean indicating
     whether the data type passed through is a
     <UL>
     <LI>Float.class </LI>
     <LI>float.class </LI>
     </UL>
  */
  public static boolean isFloat(Class c) {
    for (int i=0; i<FLOAT_ID.length; i++)
      if (c.equals(DATA_TYPES[FLOAT_ID[i]]))
        return true;
    return false;
  }
  /**
     Static method which returns a boolean indicating
     whether the data type passed through is a
     <UL>
     <LI>Double.class </LI>
     <LI>double.class </LI>
     </UL>
  */
  public static boolean isDouble(Class c) {
    for (int i=0; i<DOUBLE_ID.length; i++)
      if (c.equals(DATA_TYPES[DOUBLE_ID[i]]))
        return true;
    return false;
  }

}//DataTypes
