package zallarex.cache;

import zallarex.entities.GFIBaseEntity;
import zallarex.entities.GFIEntityCallback;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;

import org.apache.log4j.Category;

/** Primary single version index. */
final class SingleVersionIndex extends PrimaryIndex {
 
  /** Logger. */
  static Category log = Category.getInstance(SingleVersionIndex.class.getName());

  /** Constructor. */
  public SingleVersionIndex(Column[] columns, Cache cache) {
    // Keys compare only by the first column, so the index holds at most one Key per value of it,
    // whatever the version.
    super(columns, new Comparator() {
      public int compare(Object o1, Object o2) {
        return columns[0].getComparator().compare(
          ((Key) o1).values[columns[0].getIndex()], ((Key) o2).values[columns[0].getIndex()]);
      }
    }, cache);
  }  

  /**
  Add / Update entity and create cache event.
  
  @param e GFIBaseEntity to add / update.
  @param createEvent create event.
  @return GFICacheEvent
  */
  public GFICacheEvent addUpdate(GFIBaseEntity e, boolean createEvent) {
    Key key = new Key(e);
    updateKey(key);
    Key updatedKey = (Key) index.get(key);
    if (updatedKey == null) { // new key!
      index.put(key, key);
      cache.insertSec(key);
      // Call Listeners
      key.notifyEntityListeners(GFICacheEvent.ADD);
      GFIBaseEntity[] addedEntity = new GFIBaseEntity[1];
      addedEntity[0] = key.e;
      return createEvent ? 
        new GFICacheEvent(GFICacheEvent.ADD, addedEntity) : 
        null;
    }
    else if (columns[1].getComparator().compare(
        updatedKey.values[columns[1].getIndex()], key.values[columns[1].getIndex()]) <= 0) { // update key!
      // A cached Key is replaced only when the new second-column value is greater or equal; an
      // equal one still updates. The Key leaves the secondary indexes before reset, since they
      // locate it by its current values, and re-enters after.
      cache.deleteSec(updatedKey);
      // The cached instance is kept and updated rather than replaced in the map.
      updatedKey.reset(key);
      cache.insertSec(updatedKey);
      // Call Listeners
      updatedKey.notifyEntityListeners(GFICacheEvent.UPDATE);
      GFIBaseEntity[] updatedEntity = new GFIBaseEntity[1];
      updatedEntity[0] = updatedKey.e;
      return createEvent ? 
        new GFICacheEvent(GFICacheEvent.UPDATE, updatedEntity) : 
        null;
    }
    else {
      // An older version is dropped, and null is returned even when an event was requested.
      log.error("Entity NOT Cached.  New Version < Cached Version.");
      log.error("Entity ID: " + key.e.getEntityID() +
                                "; New Entity Version: " + key.e.getEntityVersion() +
                                "; Old Entity Version: " + updatedKey.e.getEntityVersion());
      return null;
    }
  }

  /**
  Delete entity with given id and version and create cache event.
  
  @param id of entity to delete.
  @param ver of entity to delete.
  @param createEvent create event.
  @return GFICacheEvent
  */
  public GFICacheEvent delete(int id, int ver, boolean createEvent) {
    Key key = new Key();
    key.values[columns[0].getIndex()] = new Integer(id);
    key.values[columns[1].getIndex()] = new Integer(ver);
    // The lookup matches by id alone and the version is checked separately. A different cached
    // version deletes nothing and returns null.
    Key deletedKey = (Key) index.get(key);
    if (deletedKey != null && columns[1].getComparator().compare(
          deletedKey.values[columns[1].getIndex()], key.values[columns[1].getIndex()]) == 0) {
      // The secondary indexes are cleared after this, while deletedKey still holds the values they
      // find it by.
      index.remove(key);
      cache.deleteSec(deletedKey);
      // Call Listeners
      deletedKey.notifyEntityListeners(GFICacheEvent.DELETE);
      GFIBaseEntity[] deletedEntity = new GFIBaseEntity[1];
      deletedEntity[0] = deletedKey.e;
      return createEvent ? 
        new GFICacheEvent(GFICacheEvent.DELETE, deletedEntity) : 
        null;
    }
    else { return null; }
  }
  
  /**
  Delete entity with given id and create cache event.
  
  @param id of entity to delete.
  @param createEvent create event.
  @return GFICacheEvent
  */
  public GFICacheEvent delete(int id, boolean createEvent) {
    Key key = new Key();
    key.values[columns[0].getIndex()] = new Integer(id);
    // Removes whatever version is cached for the id.
    Key deletedKey = (Key) index.remove(key);
    if (deletedKey != null) {
      cache.deleteSec(deletedKey);
      // Call Listeners
      deletedKey.notifyEntityListeners(GFICacheEvent.DELETE);
      GFIBaseEntity[] deletedEntities = new GFIBaseEntity[1];
      deletedEntities[0] = deletedKey.e;
      return createEvent ? 
        new GFICacheEvent(GFICacheEvent.DELETE, deletedEntities) : 
        null;      
    }
    else { return null; }    
  }
  
  /**
  Get entity with given id and version.
  
  @param id of entity to get.
  @param version of entity to get.
  @return GFIBaseEntity
  */
  public final GFIBaseEntity getEntity(int id, int version) {
    // Returns null both when the id is absent and when another version is cached.
    Key probe = new Key(); probe.values[0] = new Integer(id);
    Key key = (Key) index.get(probe);
    if (key != null && key.e.getEntityVersion() == version) {
      return key.e;
    }
    return null;
  }
  
  /**
  Get latest version of entity with given id.
  
  @param id of entity to get.
  @return GFIBaseEntity
  */
  public final GFIBaseEntity getLatestVersion(int id) {
    Key probe = new Key(); probe.values[0] = new Integer(id);
    Key key = (Key) index.get(probe);
    if (key != null) {
      return key.e;
    }
    return null;
  }
  
  /**
  Get all entity versions with given id, populating the given results set.
  
  @param id of entity versions to get.
  @param results set of Key objects to populate.
  */
  public final void getAllVersions(int id, SortedSet results) {
    // At most one Key is added, since one version is held per id.
    eq(new Integer(id), results, null, null);
  }    

  /**
  Adds an listener, based on the cached key.
  @param e GFIBaseEntity to listen to.
  @param l GFIEntityCallback to add.
  */
  public final void addEntityListener(GFIBaseEntity e, GFIEntityCallback l) {
    Key listenerKey = new Key(e);
    updateKey(listenerKey);
    Key cachedKey = (Key) index.get(listenerKey);
    
    // key may be deleted from cache
    if (null != cachedKey) {
        cachedKey.addEntityListener(l);
    }
  }

  /**
  Removes an listener, based on the cached key.
  @param e GFIBaseEntity to listen to.
  @param l GFIEntityCallback to remove.
  */
  public final void removeEntityListener(GFIBaseEntity e, GFIEntityCallback l) {
    Key listenerKey = new Key(e);
    updateKey(listenerKey);
    Key cachedKey = (Key) index.get(listenerKey);
    
    // key may be deleted from cache
    if (null != cachedKey) {
        cachedKey.removeEntityListener(l);
    }     
  }
  
  /** Collect cached entries that are equal. */
  public void eq(Object value, SortedSet results, Set searchIn, Column column) {
    Key probe = new Key(); probe.values[0] = value;
    Key key = (Key) index.get(probe);
    if (key != null) { results.add(key); }
  }

  /** Collect cached entries that are not equal. */
  public void ne(Object value, SortedSet results, Set searchIn, Column column) {
    Key key;
    Iterator iter = index.keySet().iterator();
    while (iter.hasNext()) {
      key = (Key) iter.next();
      // The test uses equals, not the index comparator, so values of different classes never
      // match.
      if (key.values[0].equals(value)) {
        continue;
      }
      results.add(key);
    }    
  }

  /** Collect cached entries that are less than. */
  public void lt(Object value, SortedSet results, Set searchIn, Column column) {
    // headMap excludes the probe's value.
    Key key = new Key(); key.values[0] = value;
    SortedMap map = index.headMap(key);
    results.addAll(map.keySet());
  }

  /** Collect cached entries that are less than or equal to. */
  public void le(Object value, SortedSet results, Set searchIn, Column column) {
    // headMap excludes its bound, so probing at value + 1 gives less-or-equal for Integer values;
    // value 5 takes ids up to 5. Other types throw ClassCastException. At Integer.MAX_VALUE the
    // addition wraps to the minimum, and nothing is found.
    Key key = new Key(); key.values[0] = new Integer(((Integer) value).intValue() + 1);
    SortedMap map = index.headMap(key);
    results.addAll(map.keySet());
  }

  /** Collect cached entries that are greater than. */
  public void gt(Object value, SortedSet results, Set searchIn, Column column) {
    Key key = new Key(); 
    // tailMap includes its bound, so probing at value + 1 gives strictly greater; value 5 starts
    // at 6. The same Integer-only and wrapping rules hold.
    key.values[0] = new Integer(((Integer) value).intValue() + 1);
    SortedMap map = index.tailMap(key);
    results.addAll(map.keySet());
  }

  /** Collect cached entries that are greater than or equal to. */
  public void ge(Object value, SortedSet results, Set searchIn, Column column) {
    // tailMap includes the probe's value.
    Key key = new Key(); key.values[0] = value;
    SortedMap map = index.tailMap(key);
    results.addAll(map.keySet());
  }

  /** Collect cached entries that are in. */
  public void in(Object[] values, SortedSet results, Set searchIn, Column column) {
    for (int i = 0; i < values.length; i++) {
      Key probe = new Key();
      probe.values[0] = ((Param) values[i]).getValue();
      Key key = (Key) index.get(probe);
      if (key != null) { results.add(key); }
    }    
  }

  /** Collect cached entries that are not in. */
  public void nn(Object[] values, SortedSet results, Set searchIn, Column column) {
    boolean toAdd;
    Key key;
    
    Iterator iter = index.keySet().iterator();
    while (iter.hasNext()) {
      key = (Key) iter.next();
      toAdd = true;
      for (int i = 0; i < values.length; i++) {
        // A Key is kept unless its value equals a listed value. An empty list keeps every Key.
        if (key.values[0].equals(((Param) values[i]).getValue())) {
          toAdd = false;
          break;
        }
      }
      if (toAdd) {
        results.add(key);
      }
    }
  }

  /** Collect cached entries using between clause. */
  public void bw(Object[] values, SortedSet results, Set searchIn, Column column) {
    int v0 = ((Integer) ((Param) values[0]).getValue()).intValue(), v1 = ((Integer) ((Param) values[1]).getValue()).intValue();
    Key key1 = new Key(); key1.values[0] = new Integer(Math.min(v0, v1));
    Key key2 = new Key(); key2.values[0] = new Integer(Math.max(v0, v1) + 1);
    // min and max order the probes, as subMap rejects a lower bound above the upper.
    SortedMap map = index.subMap(key1, key2);
    results.addAll(map.keySet());
  }

}
