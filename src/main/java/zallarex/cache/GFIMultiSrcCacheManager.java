package zallarex.cache;

import zallarex.entities.GFIBaseEntity;
import zallarex.entities.GFIEntityCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * GFI-specific Cache Manager.  This class acts as the cache factory
 * through which all component caches are created and manipulated.
 * One <code>GFICacheManager</code> is held per source system.
 */
public class GFIMultiSrcCacheManager {

  static Category cat = Category.getInstance(GFIMultiSrcCacheManager.class.getName());
   
  /** 
   * Cache depth keeping a single version of each entity.
   */
  public static final int SINGLE_VERSION = 1;

  /** 
   * Cache depth keeping an unlimited number of versions of each entity.
   */
  public static final int UNLIMITED_VERSION = Integer.MAX_VALUE;
  
  /**
   * Maps each source system name to its GFICacheManager. Only the newCache overloads add entries,
   * and nothing shown removes them.
   */
  private final HashMap cacheMgrs = new HashMap(0);


  /**
   * Prints the state of every source system cache manager.
   * For debugging.
   */
  public void print() {

    // Visits managers in HashMap order, which is unspecified.
    Iterator i = cacheMgrs.entrySet().iterator();
    while (i.hasNext()) {
       ((GFICacheManager)((Map.Entry)i.next()).getValue()).print();
    }
    
  }

  
  /**
   * Initialises a new <code>Cache</code> instance to support a 
   * given Entity, creating the source system cache manager if needed.
   * @see #newCache(int, Class, int, boolean, int, String)
   * @see #newCache(int, Class, int, boolean, int, int, String)
   * @see #newCache(int, Class, int, String)
   */
  public void newCache(int entityType, Class entityClass, String srcSys) 
    throws GFICacheException {
    
    // The manager for a source system is created lazily on its first newCache call. Every other
    // per-system method goes through getCacheMgr, so newCache must run first for that srcSys or
    // those calls throw IllegalArgumentException.
    if (!cacheMgrs.containsKey(srcSys)) {
       GFICacheManager cacheMgrNew = new GFICacheManager();
       cacheMgrs.put(srcSys,cacheMgrNew);
    }

    getCacheMgr(srcSys).newCache(entityType, entityClass);
  }
  
  
  /**
   * Initialises a new <code>Cache</code> instance to support a 
   * given Entity, creating the source system cache manager if needed.
   * Specify whether the primary index allows limited (SINGLE_VERSION) or
   * unlimited versions (UNLIMITED_VERSION).
   * @see #SINGLE_VERSION
   * @see #UNLIMITED_VERSION
   * @see #newCache(int, Class, String)
   * @see #newCache(int, Class, int, boolean, int, String)
   * @see #newCache(int, Class, int, boolean, int, int, String)
   */
  public void newCache(int entityType, Class entityClass, 
                       int depth, String srcSys) 
    throws GFICacheException {

    if (!cacheMgrs.containsKey(srcSys)) {
       GFICacheManager cacheMgrNew = new GFICacheManager();
       cacheMgrs.put(srcSys,cacheMgrNew);
    }
    
    getCacheMgr(srcSys).newCache(entityType, entityClass, depth);
  }


  /**
   * Initialise a new <code>Cache</code> instance to support a 
   * given Entity, creating the source system cache manager if needed.
   * Specify whether the primary index allows limited (SINGLE_VERSION) or
   * unlimited versions (UNLIMITED_VERSION).
   * @param batchTime length of time (in millis) between optimisation runs
   * @see #SINGLE_VERSION
   * @see #UNLIMITED_VERSION
   * @see #newCache(int, Class, String)
   * @see #newCache(int, Class, int, boolean, int, int, String)
   * @see #newCache(int, Class, int, String)
   */
  public void newCache(int entityType, Class entityClass, int depth, 
                       boolean batched, int batchTime, String srcSys) 
    throws GFICacheException {

    if (!cacheMgrs.containsKey(srcSys)) {
       GFICacheManager cacheMgrNew = new GFICacheManager();
       cacheMgrs.put(srcSys,cacheMgrNew);
    }
    
    getCacheMgr(srcSys).newCache(entityType, entityClass, depth, batched, batchTime);
  }
  
  
  /**
   * Initialise a new <code>Cache</code> instance to support a
   * given Entity, creating the source system cache manager if needed.
   * Specify whether the primary index allows limited (SINGLE_VERSION) or
   * unlimited versions (UNLIMITED_VERSION).
   * @param batchedTime length of time (in millis) between optimisation runs
   * @see #SINGLE_VERSION
   * @see #UNLIMITED_VERSION
   * @see #newCache(int, Class, String)
   * @see #newCache(int, Class, int, boolean, int, String)
   * @see #newCache(int, Class, int, String)
   */
  public void newCache(int entityType, Class entityClass, int depth,
                       boolean batched, int batchedTime, int readWritePriority,
                       String srcSys)
    throws GFICacheException {

    if (!cacheMgrs.containsKey(srcSys)) {
       GFICacheManager cacheMgrNew = new GFICacheManager();
       cacheMgrs.put(srcSys,cacheMgrNew);
    }
    
    getCacheMgr(srcSys).newCache(entityType, entityClass, depth, batched, 
                                 batchedTime, readWritePriority);
  }


  /**
   * Add a column (& getter) to the cache.  Future operations on this 
   * cache, queries, secondary indexes etc can then reference this
   * column.
   */
  public void addColumn(int entityType, String column, Class type, 
                        GetInterface get, String srcSys) 
    throws GFICacheException {
    getCacheMgr(srcSys).addColumn(entityType, column, type, get);
  }
  
  
  /**
   * Designate a column already in the cache to be used as a secondary key. 
   * Queries may be optimised with support for secondary indexes but
   * there are costs in time and space so it is important to index
   * only those columns that are going to be most used in cache queries.
   */
  public void setSecondaryIndex(int entityType, String column, String srcSys) 
    throws GFICacheException {
    getCacheMgr(srcSys).setSecondaryIndex(entityType, column);
  }
  

  /**
   * Add a listener to a particular cache without closure data.
   * @see #addListener(int, GFICacheListener, String, Object)
   */
  public void addListener(int entityType, GFICacheListener l, String srcSys) { 
    // Registers with null closure data. Only removeListener without closure data, which also
    // passes null, matches this registration.
    addListener(entityType, l, srcSys, null);
  }


  /**
   * Add a listener to a particular cache with closure data.
   * @see #addEntityListener
   * @see GFICacheListener
   */
  public void addListener(int entityType, GFICacheListener l, 
                          String srcSys, Object closureData) {

    getCacheMgr(srcSys).addListener(entityType,l,closureData);

  }

  
  /**
   * Add an Entity Callback for a particular cache.  Calls back to
   * the listener when the entity supplied is accessed.
   * @see #addListener
   * @see GFIEntityListener
   */
  public void addEntityListener(int entityType, GFIBaseEntity e, 
                                GFIEntityCallback l, String srcSys) {

    getCacheMgr(srcSys).addEntityListener(entityType, e, l);

  }
  
      
  /**
   * Remove a listener registered without closure data from a particular cache.
   * @see #addListener
   * @see #removeListener
   */
  public void removeListener(int entityType, GFICacheListener l, String srcSys) { 
    // Passes null closure data, so it matches only listeners added without closure data. A
    // listener added with closure data must be removed with the same closure data.
    removeListener(entityType, l, srcSys, null);
  }


  /**
   * Remove a listener registered with the given closure data from a
   * particular cache.
   * @see #addListener
   * @see #removeListener
   */
   
   public void removeListener(int entityType, GFICacheListener l, 
                             String srcSys, Object closureData) {
   
    getCacheMgr(srcSys).removeListener(entityType,l,closureData);
                            
   } 


  /**
   * Remove an Entity Callback for a particular cache.  
   * @see #addEntityListener
   * @see #removeListener
   */
  public void removeEntityListener(int entityType, GFIBaseEntity e, 
                                   GFIEntityCallback l, String srcSys) {
    getCacheMgr(srcSys).removeEntityListener(entityType, e, l);
  }
  

  /**
   * Removes all listeners from the given cache.
   * @see GFICacheListener
   */
  public void removeAllListeners(int entityType, String srcSys) {
    getCacheMgr(srcSys).removeAllListeners(entityType);
  } 


  /**
   * Removes all listeners from all caches.
   * @see GFICacheListener
   */
  public void removeAllListeners() {

    Iterator i = cacheMgrs.entrySet().iterator();
    while (i.hasNext()) {
       ((GFICacheManager)((Map.Entry)i.next()).getValue()).removeAllListeners();
    }

  } 


  /**
   * Clear a given cache completely.
   * Callbacks to listeners occur if requested.
   */
  public void clear(int entityType, boolean notify, String srcSys) {
    getCacheMgr(srcSys).clear(entityType,notify);
  }
  

  /**
   * Does a cache manager exist for the given source system?
   */
  public boolean cacheExists(String srcSys) {
     // Unlike getCacheMgr, an unknown source system gives false instead of throwing.
     return (cacheMgrs.get(srcSys) != null);
  }
  
  
  /**
   * Does a cache exist for the given entity in the given source system?
   */
  public boolean cacheExists(int entityType, String srcSys) {
  
    // This guard makes an unknown source system return false rather than the
    // IllegalArgumentException getCacheMgr would raise.
    if (!cacheExists(srcSys)) {
       return false;
    }
  
    return getCacheMgr(srcSys).cacheExists(entityType);

  }
  
  
  /**
   * Returns an internal representation of the column.
   */
  Column getColumn(int entityType, String column, String srcSys) {
    return getCacheMgr(srcSys).getColumn(entityType, column);
  }  

  
  /**
   * Is the cache defined to be batched?
   */
  public boolean isBatched(int entityType, String srcSys) {
    return getCacheMgr(srcSys).isBatched(entityType);
  }  

  
  /**
   * Set the batched property for a cache.
   * @param batched batched state (true means optimise)
   * @param millis the length of time (in millis) between optimisation runs
   */
  public void setBatched(int entityType,boolean batched,int millis, String srcSys) {
    getCacheMgr(srcSys).setBatched(entityType,batched,millis);
  }  


  /**
   * Add or update an entity in the cache of its source system.
   * @param e entity to use in the cache
   * @param notify whether listeners are notified or not
   */
  public void addUpdate(GFIBaseEntity e, boolean notify) {

    // The source system comes from the entity itself, so its cache manager must already exist or
    // this throws IllegalArgumentException.
    getCacheMgr(e.getEntitySourceSystem()).addUpdate(e,notify);

  }  

  
  /**
   * Delete an entity from the cache by type and id.
   * @param notify whether listeners are notified or not
   */
  public void delete(int entityType, int id, boolean notify, String srcSys) {
    getCacheMgr(srcSys).delete(entityType,id,notify);
  }  


  /**
   * Delete an entity version from the cache by type, id and version.
   * @param notify whether listeners are notified or not
   */
  public void delete(int entityType, int id, int version, 
                     boolean notify, String srcSys) {
    getCacheMgr(srcSys).delete(entityType,id,version,notify);
  }  


  /**
   * Delete an entity version from the cache, matched on the type, id,
   * version and source system of the supplied entity.
   * @param e an entity with the same identifiers as the entry to be deleted
   * @param notify whether listeners are notified or not
   */
  public void delete(GFIBaseEntity e, boolean notify) {
    // Matching is done on the entity's type, id, version and source system. The instance passed
    // need not be the one held in the cache.
    delete(e.getEntityType(),e.getEntityID(),
           e.getEntityVersion(),notify,e.getEntitySourceSystem());
  }  


  /**
   * Delete all the entity versions from the cache, matched on the type,
   * id and source system of the supplied entity.
   * @param e an entity with the same identifiers as the entries to be deleted
   * @param notify whether listeners are notified or not
   */
  public void deleteAll(GFIBaseEntity e, boolean notify) {
    // Uses the overload without a version, so every version of the entity is removed.
    delete(e.getEntityType(),e.getEntityID(), notify, e.getEntitySourceSystem());
  }  
  
   
  /**
   * Retrieve the entity which matches the given Identifiers.
   * @return entity or null if no record is found
   */
  public GFIBaseEntity getEntity(int entityType, int entityID, 
                                 int entityVersion, String srcSys) {
                                 
     return getCacheMgr(srcSys).getEntity(entityType,entityID,entityVersion);
     
  }
  

  /**
   * Retrieve the latest entity version which matches the given Identifiers.  
   * @return entity or null if no record is found
   */
  public GFIBaseEntity getLatestVersion(int entityType, 
                  int entityID, String srcSys) {

    return getCacheMgr(srcSys).getLatestVersion(entityType,entityID);
    
  }
  

  /**
   * Retrieves all versions of entities matching the criteria supplied.
   * @param entityType an integer representing the Entity Type
   * @param entityID integer value corresponding to Id's of entity
   * @return <code>GFIResultSet</code> from which entity details can be read
   */
  public GFIResultSet getAllVersions(int entityType, 
                     int entityID, String srcSys) {
                     
    return getCacheMgr(srcSys).getAllVersions(entityType,entityID);
    
  }  
  

  /**
   * Returns total number of entities held within the given source 
   * system cache.
   */
  public int size(int entityType, String srcSys) {
  
    return getCacheMgr(srcSys).size(entityType);
  
  }  


  /**
   * Returns total number of entities held in all caches.
   */
  public int size() {
  
    int _size = 0;
  
    Iterator i = cacheMgrs.entrySet().iterator();
    while (i.hasNext()) {
       
       _size += ((GFICacheManager)((Map.Entry)i.next()).getValue()).size();
           
    }
  
    return _size;
  
  }  


  /**
   * Throws the unchecked IllegalArgumentException, not GFICacheException, for any source system
   * that newCache never registered.
   */
  public GFICacheManager getCacheMgr(String srcSys) {
  
     GFICacheManager cacheMgr = (GFICacheManager) 
                                  (cacheMgrs.get(srcSys));
     if (cacheMgr == null) {
        throw new IllegalArgumentException(
           "Cache Manager for Source System "+srcSys+" does not exist");
     }
     return cacheMgr;
    
  }
  
  
  /**
   * Executes a given partial query statement on all caches.
   * @return ArrayList of BaseEntity objects that match the queryString.
   */
  public ArrayList queryAllCaches(String partialSelect) {

    ArrayList l_returnEntities = new ArrayList();
    
    GFICacheManager l_mgr;
    
    Cache l_cache;
    
    Iterator mgrs = cacheMgrs.entrySet().iterator();
    
    while (mgrs.hasNext()) {
    
      l_mgr = (GFICacheManager) ((Map.Entry)mgrs.next()).getValue();
      
      Iterator caches = l_mgr.getCaches();
      
      while (caches.hasNext()) {
      
         // The cast relies on getCaches iterating Map entries whose values are Cache objects.
         l_cache = (Cache)((Map.Entry)caches.next()).getValue();
              
         int l_entityType = l_cache.getEntityType();
         
         // The entity type number is the query target. For example, type 12 and partialSelect
         // "where id = 3" give "select * from 12 where id = 3". An empty partialSelect selects
         // every row of that cache.
         String l_Query = "select * from " + l_entityType + " " + partialSelect;
         
         cat.debug(l_Query);
         
         GFIResultSet l_results;
         
         // Failures are logged and swallowed per cache so one bad query does not stop the others.
         // The returned list may therefore be partial without the caller knowing.
         try {
         
           l_results = l_mgr.execSelect(l_Query);
    
           // This check only gates the debug line. The loop below would add nothing for an empty
           // result anyway.
           if (0 != l_results.getRowCount()) {
            
           cat.debug("Found matching results.");
            
            while(l_results.next()) {
                // getStar cannot fail on a missing row here because next() just returned true. Any
                // GFICacheException it does raise is caught below.
                l_returnEntities.add(l_results.getStar());
            }        
         }                 
            
        } catch (ParseException pe) {
           cat.warn("ParseException caught! " + pe.getMessage());
           cat.warn("Query String was: " + l_Query);
        } catch (GFICacheException gfice) {
           cat.error("GFICacheException caught! " + gfice.getMessage());
        } 
    }
    
  }
  
  // Entities are ordered by manager, then by cache, in iteration order, then by result order
  // within each cache.
  return l_returnEntities;
    
}
  
}
