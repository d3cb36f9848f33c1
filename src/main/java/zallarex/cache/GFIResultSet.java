package zallarex.cache;

import zallarex.entities.GFIBaseEntity;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Result set returned to callers invoking queries on the Cache.
 * This class imitates the java.sql.ResultSet interface, at least it tries to.
 * However, it is not thread-safe.  Each thread should only have one
 * ResultSet open at a time or deploy some sort of locking strategy to access
 * a ResultSet.
 */
public final class GFIResultSet {
  
  /**
   * Columns by position; getColumn(int) uses zero-based indexes into this array.
   */
  private Column[] columns;

  /**
   * Columns by name. If two columns share a name, the later one wins here while both stay
   * reachable by position.
   */
  private TreeMap _columns = new TreeMap();

  private Collection results;
  private GFIBaseEntity current;
  private Iterator iter;

  
  /**
   * results must hold Key objects, because next() casts each element to Key. There is no current
   * row until the first next().
   */
  GFIResultSet(Collection results,Column[] columns) {
    this.results = results;
    this.columns = columns;
    for (int i=0;i < columns.length;i++) {
       _columns.put(columns[i].getName(),columns[i]);
    }
    reset();
  }

  
  /*--------------- Main interface ---------------*/

  /**
   * Reset ResultSet iterator back to beginning.
   */
  public void reset() {
    // current is not cleared here, so the getters keep returning the previous row until next() is
    // called.
    iter = results.iterator(); 
  }


  /**
   * Moves to the next row and returns true if we didn't
   * go off the end.
   */
  public boolean next() {
    // At the end current is left on the last row, so getters still read that row after next()
    // returns false.
    if (!iter.hasNext()) {
      return false;
    }
    current = ((Key)iter.next()).e; 
    return true;
  }

  /**
   * Returns number of rows in ResultSet
   */
  public int getRowCount() {
    // Counts all rows, whatever the cursor position.
    return results.size();
  }
   
  
  /**
   * Returns * (the entity itself) for the current row.
   */
  public GFIBaseEntity getStar() 
    throws GFICacheException {

    // Thrown when getStar is called before the first next().
    if (current == null) {
      throw new GFICacheException("Invalid Row");
    }
    return current;
  }


  /**
   * @param id name of column
   */
  public String getString(String id) 
    throws GFICacheException {

    Column column = getColumn(id);

    try {
      // A wrong type is reported as GFICacheException. A null value passes the cast and is
      // returned as null.
      return (String)column.getValue(current);
    } catch (ClassCastException ex) {
      throw new GFICacheException(column+" is not a String");
    }

  }
  
  /**
   * @param id name of column
   */
  public Integer getInteger(String id) 
    throws GFICacheException {

    Column column = getColumn(id);

    try {
      return (Integer)column.getValue(current);
    } catch (ClassCastException ex) {
      throw new GFICacheException(column+" is not a Integer");
    }

  }

  
  /**
   * @param id name of column
   */
  public Long getLong(String id) 
    throws GFICacheException {

    Column column = getColumn(id);

    try {
      return (Long)column.getValue(current);
    } catch (ClassCastException ex) {
      throw new GFICacheException(column+" is not a Long");
    }

  }

  
  /**
   * @param id name of column
   */
  public Short getShort(String id) 
    throws GFICacheException {

    Column column = getColumn(id);

    try {
      return (Short)column.getValue(current);
    } catch (ClassCastException ex) {
      throw new GFICacheException(column+" is not a Short");
    }

  }

  
  /**
   * @param id name of column
   */
  public Float getFloat(String id) 
    throws GFICacheException {

    Column column = getColumn(id);

    try {
      return (Float)column.getValue(current);
    } catch (ClassCastException ex) {
      throw new GFICacheException(column+" is not a Float");
    }

  }

  
  /**
   * @param id name of column
   */
  public Double getDouble(String id) 
    throws GFICacheException {

    Column column = getColumn(id);

    try {
      return (Double)column.getValue(current);
    } catch (ClassCastException ex) {
      throw new GFICacheException(column+" is not a Double");
    }

  }


  /**
   * @param id name of column
   */
  public Character getCharacter(String id) 
    throws GFICacheException {

    Column column = getColumn(id);

    try {
      return (Character)column.getValue(current);
    } catch (ClassCastException ex) {
      throw new GFICacheException(column+" is not a Character");
    }

  }

  /**
   * @param id position of column
   */
  public String getString(int id) 
    throws GFICacheException {

    Column column = getColumn(id);

    try {
      return (String)column.getValue(current);
    } catch (ClassCastException ex) {
      throw new GFICacheException(column+" is not a String");
    }

  }
  
  /**
   * @param id position of column
   */
  public Integer getInteger(int id) 
    throws GFICacheException {

    Column column = getColumn(id);

    try {
      return (Integer)column.getValue(current);
    } catch (ClassCastException ex) {
      throw new GFICacheException(column+" is not a Integer");
    }

  }

  
  /**
   * @param id position of column
   */
  public Long getLong(int id) 
    throws GFICacheException {

    Column column = getColumn(id);

    try {
      return (Long)column.getValue(current);
    } catch (ClassCastException ex) {
      throw new GFICacheException(column+" is not a Long");
    }

  }

  
  /**
   * @param id position of column
   */
  public Short getShort(int id) 
    throws GFICacheException {

    Column column = getColumn(id);

    try {
      return (Short)column.getValue(current);
    } catch (ClassCastException ex) {
      throw new GFICacheException(column+" is not a Short");
    }

  }

  
  /**
   * @param id position of column
   */
  public Float getFloat(int id) 
    throws GFICacheException {

    Column column = getColumn(id);

    try {
      return (Float)column.getValue(current);
    } catch (ClassCastException ex) {
      throw new GFICacheException(column+" is not a Float");
    }

  }

  
  /**
   * @param id position of column
   */
  public Double getDouble(int id) 
    throws GFICacheException {

    Column column = getColumn(id);

    try {
      return (Double)column.getValue(current);
    } catch (ClassCastException ex) {
      throw new GFICacheException(column+" is not a Double");
    }

  }


  /**
   * @param id position of column
   */
  public Character getCharacter(int id) 
    throws GFICacheException {

    Column column = getColumn(id);

    try {
      return (Character)column.getValue(current);
    } catch (ClassCastException ex) {
      throw new GFICacheException(column+" is not a Character");
    }

  }

  private Column getColumn(int id) 
    throws GFICacheException {

    // The row check comes first, so a bad column id on an unpositioned set reports "Invalid Row".
    if (current == null) {
       throw new GFICacheException("Invalid Row");
    }

    if ((id < 0) || (id >= columns.length)) {
       throw new GFICacheException("Column ID "+id+" not found");
    }
    return columns[id];
  }

  private Column getColumn(String name) 
    throws GFICacheException {

    if (current == null) {
       throw new GFICacheException("Invalid Row");
    }

    // Lookup is by exact, case-sensitive name. A null name makes TreeMap throw
    // NullPointerException under natural ordering.
    Column column = (Column)_columns.get(name);
    if (column == null) {
       throw new GFICacheException("No Such Column "+name);
    }
    return column;
    
  }

}
