/*
 * Describes one attribute of cached entities that queries can use: its name, value type, the
 * getter that reads it from an entity, and its index position.
 */
package zallarex.cache;

import zallarex.entities.GFIBaseEntity;

import java.util.Comparator;

// The Comparator of a column is taken from zallarex.cache.DataTypes for its type;
// it controls the sort order of the column.
final class Column
{
   // fake column with negative index
   public static final Column ALL_COLUMNS = new Column("*", null, null, -1);

   private String name;
   private Class type;
   private GetInterface get;
   /**
    * Position among index keys. Cache uses 0 for EntityID, 1 for EntityVersion and -1 for
    * unindexed columns. A secondary-index copy gets indexes.size()+1, taken before that index is
    * added.
    */
   private int index;
   private Comparator comp;

   // ---------------------------------------------------------------
   public Column(String name, Class type, GetInterface get, int index)
   {
      // The name is trimmed so that lookups with trimmed names, as in Cache.getColumn, match it. A
      // null name throws here.
      this.name = name.trim();
      this.type = type;
      this.get = get;
      this.index = index;
      this.comp = DataTypes.getComparator(type);
   }

   // ---------------------------------------------------------------
   final String getName()
   {
      return name;
   }

   // ---------------------------------------------------------------
   final Class getType()
   {
      return type;
   }

   // ---------------------------------------------------------------
   final int getIndex()
   {
      return index;
   }

   // ---------------------------------------------------------------
   final Comparator getComparator()
   {
      return comp;
   }

   // ---------------------------------------------------------------
   final Object getValue(GFIBaseEntity e)
   {
      return get.getValue(e);
   }

   // ---------------------------------------------------------------
   final GetInterface getGetInterface()
   {
       return get;
   }

   // ---------------------------------------------------------------
   public final String toString()
   {
      return name;
   }
}
