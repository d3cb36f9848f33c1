package zallarex.cache;

import zallarex.entities.GFIBaseEntity;
import zallarex.entities.GFIEntityCallback;
import zallarex.threads.RWLock;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;

import org.apache.log4j.Category;

/**
 * The class implementing the operations of the GFICache.
 */ 
final class Cache
{
   /**
    * Operations of one cache. Index 0 of indexes is always the primary index, and secondary
    * indexes follow from index 1.
    */
   static Category cat = Category.getInstance(Cache.class.getName());

   private static final Object []_NO_ARGS = new Object[] {} ;

   private int entityType                = 1;
   private ArrayList indexes           = new ArrayList(0);
   private TreeMap columns               = new TreeMap();
   private ArrayList listeners         = new ArrayList();
   private EventQueueThread eventQueue = new EventQueueThread();
   private volatile boolean batched    = false;
   private volatile int batchTime      = 0;
   private RWLock rwMutex;

   private static final NoIndex NO_INDEX = new NoIndex();


   /**
    * Creates an instance of the cache.
    * @param entityType               the type of entities in the cache.
    * @param classType                the class of entities in the cache.
    * @param versions                 the number of versions to store in the cache for each key.
    * @param batched                  not used by the constructor.
    * @param batchTime                not used by the constructor.
    * @param readWritePriority        the priority passed to the read/write lock.
    */
   // ---------------------------------------------------------------
   public Cache(int entityType, 
                Class classType, 
                int versions, 
                boolean batched, 
                int batchTime, 
                int readWritePriority)
   {
      this.entityType = entityType;
      this.rwMutex = new RWLock(readWritePriority);

      try {
         Method []methods = classType.getMethods();

         for (int i=0; i<methods.length; i++) {
         // A length of at least 4 excludes a bare "get". Only no-argument getters whose return
         // type DataTypes accepts become columns, and getMethods also includes inherited public
         // getters.
         if (   methods[i].getName().length() >= 4 
                && methods[i].getReturnType() != null
                && DataTypes.isValid(methods[i].getReturnType())
                && methods[i].getParameterTypes().length == 0
                && methods[i].getName().startsWith("get")) {
                final int id = i;
                // one column per public getter, named after the getter without "get"
                final Column column = new Column(methods[i].getName().substring(3), methods[i].getReturnType(),
                   new GetInterface() { public Object getValue(GFIBaseEntity e) { 
                      // Any failure in the getter is logged and yields null, so a throwing getter
                      // reads as a null column value rather than an error.
                      try { return methods[id].invoke(e, Cache._NO_ARGS); } 
                      catch(InvocationTargetException ite) { 
                        cat.error("Exception in getValue : " + ite);
                        cat.error("Exception message : " + ite.getMessage());
                        cat.error("Target Exception message : " + ite.getTargetException().getMessage());
                        cat.error("Method name: " + methods[id].getName());
                        cat.error("Entity Info; Id=" + e.getEntityID() + "; Type=" + e.getEntityType() + "; SrcSys="+ e.getEntitySourceSystem()); 
                        StringWriter l_strWriter = new StringWriter();
                        PrintWriter l_prtWriter = new PrintWriter(l_strWriter);
                        ite.printStackTrace(l_prtWriter);
                        cat.error(l_strWriter.toString());
                        return null; } 
                      catch(Exception ex) { 
                        cat.error("Exception in getValue : " + ex);
                        cat.error("Exception message : " + ex.getMessage());
                        cat.error("Method name: " + methods[id].getName());
                        cat.error("Entity Info; Id=" + e.getEntityID() + "; Type=" + e.getEntityType() + "; SrcSys="+ e.getEntitySourceSystem()); 
                        StringWriter l_strWriter = new StringWriter();
                        PrintWriter l_prtWriter = new PrintWriter(l_strWriter);
                        ex.printStackTrace(l_prtWriter);
                        cat.error(l_strWriter.toString());
                        return null; 
                      }
                   } },
                   -1);
                columns.put(column.getName(), column);
            }
         }
      }
      catch (Exception any) { 
        // An exception here stops the scan of the remaining getters. The built-in columns and the
        // primary index below are still created.
        cat.error(any.getMessage()); 
        // keep going
      }

      // These puts come after the reflected columns and replace any of the same name. This fixes
      // EntityID at index 0 and EntityVersion at index 1 for the primary key.
      columns.put("EntityType", new Column("EntityType", Integer.class, new GetInterface() { public Object getValue(GFIBaseEntity e) { return new Integer(e.getEntityType()); } }, -1)); // end of Column command and put statement
      columns.put("EntityID", new Column("EntityID", Integer.class, new GetInterface() { public Object getValue(GFIBaseEntity e) { return new Integer(e.getEntityID()); } }, 0)); // end of Column command and put statement
      columns.put("EntityVersion", new Column("EntityVersion", Integer.class, new GetInterface() { public Object getValue(GFIBaseEntity e) { return new Integer(e.getEntityVersion()); } }, 1)); // end of Column command and put statement

      final Column primCols [] = { getColumn("EntityID"), getColumn("EntityVersion") };

      // With one version per key, the single-version primary index is used. Any other count is
      // passed to the multi-version index.
      if (versions == GFICacheManager.SINGLE_VERSION) {
         SingleVersionIndex index = new SingleVersionIndex(primCols, this);
         indexes.add(index);
      }
      else {
         MultiVersionIndex index = new MultiVersionIndex(primCols, this, versions);
         indexes.add(index);
      }
   }

   /**
    * Add a column by with the supplied attributes.
    * @param column    name.
    * @param columnType type of the column.
    * @param get GetInterface method to get value to store in the column.
    * @exception GFICacheException if any exception occurs.
    */
   // ---------------------------------------------------------------
   public final void addColumn(String column, 
                               Class columnType, 
                               GetInterface get)
      throws GFICacheException
   {
      try {
         rwMutex.writeLock();
   
         if (!DataTypes.isValid(columnType)) {
             cat.error("Invalid Data Type : " + columnType);
             throw new GFICacheException("Invalid Data Type : " + columnType);
         }

         // Replacing an already indexed column is allowed only with the same type. Any column,
         // indexed or not, is overwritten by the new one, which has index -1.
         Index index = getIndex(column.trim());
         
         if (index != null) {
             Column col = getColumn(column);
             
             if (!col.getType().equals(columnType)) {
                 cat.error("Column " + column + " is already indexed with a different data type");
                 throw new GFICacheException("Column " + column + " is already indexed with a different data type");
             }
         }
         
         columns.put(column.trim(), new Column(column.trim(), columnType, get, -1));
      } finally {
        rwMutex.releaseLock();
      }
   }


   // ---------------------------------------------------------------
   final Column [] getAllColumns()
   {
      try {
        rwMutex.readLock();
   
        final Collection c = columns.values();
        final Column []allColumns = new Column[c.size()];
         
        int index = 0;
      
        final Iterator i = c.iterator();
        while (i.hasNext()) {
            allColumns[index++] = (Column) i.next();
        }
      
        return allColumns;
      } finally {
        rwMutex.releaseLock();
      }
   }


   // ---------------------------------------------------------------
   final Column getColumn(String column)
   {
      try {
        rwMutex.readLock();
        return (Column) columns.get(column.trim());
      } finally {
        rwMutex.releaseLock();
      }
   }


   /**
    * Set a secondary index on the column.
    * @param column name.
    * @exception GFICacheException if any exception occurs.
    */
   // ---------------------------------------------------------------
   public final void setSecondaryIndex(String column) 
      throws GFICacheException
   {
      try {
         rwMutex.writeLock();
         final Column col = getColumn(column.trim());

         if (col == null) {
            cat.error("No Column " + column + " present in this cache");
            throw new GFICacheException("No Column " + column + " present in this cache");
         }

         // Capacity is the primary index plus at most 10 secondary indexes, so a list size of 11
         // means full.
         if (getIndex(column) != null) {
            cat.error("Column " + column + " already indexed");
            throw new GFICacheException("Column " + column + " already indexed");
         }

         if (indexes.size() == 11) {
            cat.error("Max number of secondary indexes is 10");
            throw new GFICacheException("Max number of secondary indexes is 10");
         }

         final PrimaryIndex primaryIndex = (PrimaryIndex) indexes.get(0);

         // The column index is taken before the add. For example, the first secondary index sees
         // size 1 and gets index 2, after EntityID (0) and EntityVersion (1).
         final Column indexedColumn = new Column(col.getName(), col.getType(), col.getGetInterface(), indexes.size()+1);
         final Column []cols = { indexedColumn };
         final SecondaryIndex secondaryIndex = new SecondaryIndex(cols, this, primaryIndex.comparator());
         indexes.add(secondaryIndex);
      
         // The new index starts empty and is filled from every key already held by the primary
         // index.
         final Iterator i = primaryIndex.keys().iterator();
         while (i.hasNext()) {
            final Key key = (Key) i.next();
            secondaryIndex.insert(key);
         }
      } finally {
        rwMutex.releaseLock();
      }
   }

   
   /**
    * Print the contents of the Cache.
    */
   // ---------------------------------------------------------------
   public final void print()
   {
      try {
        rwMutex.readLock();
   
         for (int i=0; i<indexes.size(); i++) {
            cat.debug(indexes.get(i));
         }
      } finally {
          rwMutex.releaseLock();
      }
   }
   

   /**
    * Add a entity to the cache
    * @param e entity to be added to the cache.
    * @param notify true to queue the resulting cache event for the listeners.
    */
   // ---------------------------------------------------------------
   public final void addUpdate(GFIBaseEntity e, boolean notify) {
      try {
          rwMutex.writeLock();

          // call to primary index
          GFICacheEvent _e = 
             ((PrimaryIndex) indexes.get(0)).addUpdate(e, notify);
          // Events are queued only when asked for. A null event is dropped by addEvent.
          if (notify) {
             eventQueue.addEvent(_e);
          }
      } finally {
          rwMutex.releaseLock();
      }
   }


   /**
    * Delete the entity based on only entity id.
    * @param id the id of the entity.
    * @param notify true to queue the resulting cache event for the listeners.
    */
   // ---------------------------------------------------------------
   public final void delete(int id, boolean notify)
   {
      try {
        rwMutex.writeLock();
   
        GFICacheEvent _e = ((PrimaryIndex) indexes.get(0)).delete(id, notify);
        if (notify) {
         eventQueue.addEvent(_e);
        }
      } finally {
        rwMutex.releaseLock();
      }
      
   }


   /**
    * Delete the entity based on entity id and version.
    * @param id the id of the entity.
    * @param version the version of the entity.
    * @param notify true to queue the resulting cache event for the listeners.
    */
   // ---------------------------------------------------------------
   public final void delete(int id, int version, boolean notify)
   {
      try {
        rwMutex.writeLock();
   
        GFICacheEvent _e = ((PrimaryIndex) indexes.get(0)).delete(id, version, notify);
        if (notify) {
         eventQueue.addEvent(_e);
        }
      } finally {
        rwMutex.releaseLock();
      }
   }

   
   /**
    * Clears all indexes of the Cache.
    * @param notify true to queue a clear event for the listeners.
    */
   public final void clear(boolean notify) {
      try {
        rwMutex.writeLock();
   
        // clear all Indexes
        for (int i=0; i<indexes.size(); i++) {
           ((Index) indexes.get(i)).clear();
        }
   
        if(notify) {
           // The clear event carries an empty entity array.
           eventQueue.addEvent(new GFICacheEvent(GFICacheEvent.CLEAR, new GFIBaseEntity[0]));
        }
      } finally {
        rwMutex.releaseLock();
      }
      
   }


   /**
    * Query the key based on entity id and version.
    * @param id the id of the entity.
    * @param version the version of the entity.
    * @return the entity associated with the key.
    */
   // ---------------------------------------------------------------
   public final GFIBaseEntity getEntity(int id, int version)
   {
      try {
        rwMutex.readLock();
        return ((PrimaryIndex) indexes.get(0)).getEntity(id, version);
      } finally {
          rwMutex.releaseLock();
      }
      
   }


   /**
    * Query the key based on entity id - get highest version.
    * @param id the id of the entity.
    * @return the entity associated with the key.
    */
   // ---------------------------------------------------------------
   public final GFIBaseEntity getLatestVersion(int id)
   {
      try {
        rwMutex.readLock();
   
        return ((PrimaryIndex) indexes.get(0)).getLatestVersion(id);
      } finally {
        rwMutex.releaseLock();
      }
   }
      

   /**
    * Query all versions of the entity id.
    * @param id the id of the entity.
    * @param results a SortedSet to place all versions of the entity in ascending order. 
    */
   // ---------------------------------------------------------------
   public final void getAllVersions(int id, SortedSet results)
   {
      try {
        rwMutex.readLock();
        ((PrimaryIndex) indexes.get(0)).getAllVersions(id, results);
      } finally {
          rwMutex.releaseLock();
      }
   }


   /**
    * Query the size of the cache. 
    * @return the size of the cache.
    */
   // ---------------------------------------------------------------
   public final int size()
   {
      try { 
        rwMutex.readLock();
        return ((PrimaryIndex) indexes.get(0)).size();
      } finally {
        rwMutex.releaseLock();
      }
   }


   // ---------------------------------------------------------------
   final void deleteSec(Key key)
   {
      // Starts at 1 to skip the primary index. No lock is taken here.
      for (int i=1; i<indexes.size(); i++) {
         ((SecondaryIndex) indexes.get(i)).delete(key);
      }
   }


   // ---------------------------------------------------------------
   final void insertSec(Key key)
   {
      // Starts at 1 to skip the primary index. No lock is taken here.
      for (int i=1; i<indexes.size(); i++) {
         ((SecondaryIndex) indexes.get(i)).insert(key);
      }
   }


   // ---------------------------------------------------------------
   final void eval(ArithExpr expr, SortedSet results, Set searchIn)
   {
      // A null expression selects every key in the primary index.
      if (expr == null) {
         try {
            rwMutex.readLock();
            results.addAll(((PrimaryIndex) indexes.get(0)).keys()); 
         } finally {
            rwMutex.releaseLock();
         }
         return;
      }

      final int oper               = expr.getOper();
      final String column          = expr.getColumn().getName();


      ArithmeticOperations evaluator = getIndex(column);

      // Without an index on the column, the fallback evaluator scans searchIn, or all primary keys
      // when searchIn is null.
      if (evaluator == null) {

         evaluator = NO_INDEX;

         cat.warn("GFICache.eval searching through " + this.getEntityType() + "." + expr.getColumn().getName() + " with no index - setup an index to improve performance");

         searchIn = searchIn == null ? ((PrimaryIndex) indexes.get(0)).keys() : searchIn;
      }

      try {
         rwMutex.readLock();
         switch (oper) {

            case ArithExpr.EQ:
               evaluator.eq(expr.getParam().getValue(), results, searchIn, expr.getColumn());
               break;

            case ArithExpr.NE:
               evaluator.ne(expr.getParam().getValue(), results, searchIn, expr.getColumn());
               break;

            case ArithExpr.LT:
               evaluator.lt(expr.getParam().getValue(), results, searchIn, expr.getColumn());
               break;

            case ArithExpr.GT:
               evaluator.gt(expr.getParam().getValue(), results, searchIn, expr.getColumn());
               break;

            case ArithExpr.LE:
               evaluator.le(expr.getParam().getValue(), results, searchIn, expr.getColumn());
               break;

            case ArithExpr.GE:
               evaluator.ge(expr.getParam().getValue(), results, searchIn, expr.getColumn());
               break;

            // "Not greater" is evaluated as LE, and "not less" as GE.
            case ArithExpr.NG:
               evaluator.le(expr.getParam().getValue(), results, searchIn, expr.getColumn());
               break;

            case ArithExpr.NL:
               evaluator.ge(expr.getParam().getValue(), results, searchIn, expr.getColumn());
               break;

            case ArithExpr.LIKE:
               evaluator.lk(expr.getParam().getValue(), results, searchIn, expr.getColumn());
               break;

            // BETWEEN, IN and NIN read their operands from the parameter list, not a single
            // parameter.
            case ArithExpr.BETWEEN:
               evaluator.bw(expr.getParamList().values(), results, searchIn, expr.getColumn());
               break;

            case ArithExpr.IN:
               evaluator.in(expr.getParamList().values(), results, searchIn, expr.getColumn());
               break;

            case ArithExpr.NIN:
               evaluator.nn(expr.getParamList().values(), results, searchIn, expr.getColumn());
               break;

            // An unknown operator throws an Error. The finally block still releases the read lock.
            default:
               throw new Error("Error in evaluating Arithmetic Operator : " + oper);
         }
      } finally {
        rwMutex.releaseLock();
      }
   }


   // ---------------------------------------------------------------
   private final Index getIndex(String column)
   {
      // Matches the index name against the trimmed column name. The first match wins, and null
      // means the column is not indexed.
      for (int i=0; i<indexes.size(); i++) {
         final Index index = (Index) indexes.get(i);
         if (index.getName().equals(column.trim())) {
            return index;
         }
      }

      return null;
   }


   // ---------------------------------------------------------------
   // Wraps the listener and its closure object in a callback.
   private GFICacheCallback createCacheCallback(GFICacheListener l, Object o) {
      // A closure-aware listener gets a proxy that passes the closure object through. Any other
      // listener gets one that drops it.
      if (l instanceof GFICacheListenerWithClosure) {
          return new GFICacheCallback(new CacheUpdateWithClosure((GFICacheListenerWithClosure) l), o);
      }
      else {
          return new GFICacheCallback(new CacheUpdateNoClosure(l), o);
      }
   }

   /**
    * Adds a listener to the cache and associates an object to 
    * marshall through the result.
    * @param l object implementing the GFICacheListener interface.
    * @param o object to be marshalled through to the listener.
    */
   public final void addListener(GFICacheListener l, Object o)
   {
      GFICacheCallback l_cc = createCacheCallback(l, o);
      
      synchronized (listeners) {
         // A listener already registered under an equal callback is not added twice.
         if (!listeners.contains(l_cc)) {
            listeners.add(l_cc);
         }
      }
   }

   // ---------------------------------------------------------------
   public final void addEntityListener(GFIBaseEntity e, GFIEntityCallback l)
   {
      // delegate to first index - primary index
      ((PrimaryIndex) indexes.get(0)).addEntityListener(e, l);
   }

   
   /**
    * Removes the cache listener from the cache.
    */
   // ---------------------------------------------------------------
   public final void removeListener(GFICacheListener l, Object o)
   {
      GFICacheCallback l_cc = createCacheCallback(l, o);
   
      synchronized (listeners) {
         if (listeners.contains(l_cc)) {
            listeners.remove(l_cc);
         }
      }
   }
   // ---------------------------------------------------------------
   public final void removeEntityListener(GFIBaseEntity e, GFIEntityCallback l)
   {
      // delegate to first index - primary index
      ((PrimaryIndex) indexes.get(0)).removeEntityListener(e, l);
   }

   /**
    * Removes all the listeners for this cache.
    */
   // ---------------------------------------------------------------
   public final void removeAllListeners()
   {
      synchronized (listeners) {
         listeners.clear();
      }
   }

   
   /**
    * Determines if the client is in batch mode.
    */
   // ---------------------------------------------------------------
   public final boolean isBatched()
   {
      return batched;
   }

   
   /**
    * Sets client in batch mode.
    * @param batched true if client should be in batched mode, false otherwise.
    */
   // ---------------------------------------------------------------
   public final void setBatched(boolean batched, int batchTime)
   {
      // Turning batching on stores the time, and changing the time while on replaces it. Turning
      // it off resets the time to 0. Calling with false while already off does nothing.
      if (this.batched && batched) {
         if (this.batchTime != batchTime) {
            this.batchTime = batchTime;
         }
      }
      else if (this.batched && !batched) {
         this.batchTime = 0;
         this.batched = batched;
         synchronized (eventQueue) {
            eventQueue.notify();
         }
      }
      else if (!this.batched && batched) {
         this.batchTime = batchTime;
         this.batched = batched;
      }
   }


   // ---------------------------------------------------------------
   protected final int getEntityType()
   {
      return entityType;
   }


   // ---------------------------------------------------------------
   private final class EventQueueThread implements Runnable
   {
      /**
       * One delivery thread per cache. Events are gathered into one GFICacheEvents and handed to
       * every listener on this thread.
       */
      List eventQueue = new ArrayList();
      Thread runner;
      GFICacheEvents event = new GFICacheEvents();


      public EventQueueThread()
      {
         runner = new Thread(this);
         // As a daemon thread, it does not keep the JVM alive.
         runner.setDaemon(true);
         
         runner.start();
      }


      // ---------------------------------------------------------------
      public final void addEvent(GFICacheEvent e)
      {
         if (e == null) return;

         synchronized (eventQueue) {
            eventQueue.add(e);
         }

         synchronized (runner) {
            runner.notify();
         }
      }


      // ---------------------------------------------------------------
      public final void run()
      {
         while (true) {

            synchronized (eventQueue) {

               final ListIterator i = eventQueue.listIterator();
               while (i.hasNext()) {
                  // Pending events are drained into the aggregate under the queue lock, so
                  // addEvent can keep queueing while listeners are being called.
                  event.addGFICacheEvent((GFICacheEvent) i.next());
               }

               eventQueue.clear();
            }

            if (event.isEmpty()) {
               synchronized (runner) {
                  // The thread sleeps until addEvent notifies it. The queue is looked at again under
                  // this lock, so an event queued after the drain above is not left waiting for the
                  // next one. An interrupt while waiting ends the thread.
                  boolean idle;
                  synchronized (eventQueue) { idle = eventQueue.isEmpty(); }
                  if (idle) {
                     try { runner.wait(); }
                     catch (InterruptedException ex) {return;}
                  }
               }

               continue;
            }

            // Listeners are called while the listener list is locked, so add and remove calls from
            // other threads wait until delivery finishes. The walk is over a copy, so a listener may
            // add or remove listeners, and one that throws is logged without ending this thread.
            synchronized (listeners) {
               if (!event.isEmpty()) {
                  Iterator i = new ArrayList(listeners).iterator();
                  while (i.hasNext()) {
                      GFICacheCallback l_cc = (GFICacheCallback) i.next();
                     try { l_cc.getCacheUpdateProxy().cacheUpdate(event, l_cc.getClosureObject()); }
                     catch (RuntimeException ex) { cat.error("Cache listener failed", ex); }
                  }

                  event.clear();
               }
            }

            // In batch mode, the thread pauses batchTime milliseconds after each delivery so that
            // later events collect into one larger delivery.
            if (batched) {
               try { runner.sleep(batchTime); }
               catch (Exception ignore) { }
            }
         }
         
      }
   }

   /**
    * Each of these must be paired with one releaseLock call.
    */
   void getReadLock()
   {
       this.rwMutex.readLock();
   }
   void getWriteLock()
   {
       this.rwMutex.writeLock();
   }

   void releaseLock()
   {
       this.rwMutex.releaseLock();
   }
}
