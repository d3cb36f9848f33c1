package zallarex.cache;

import zallarex.entities.GFIBaseEntity;
import zallarex.entities.GFIEntityCallback;
import zallarex.threads.GFIManagedThreadPool;
import zallarex.threads.RWLock;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * This is the main class used to interact with the cache manager. It handles the
 * Get, Put and Update of an entity from the cache.
 */

public class GFICacheManager
{
    /**
     * A depth of 1. newCache rejects any depth below this.
     */
    public static final int SINGLE_VERSION = 1;
    /**
     * The largest depth an int can hold.
     */
    public static final int UNLIMITED_VERSION = Integer.MAX_VALUE;
    /**
     * Static, so every manager shares this pool. execSelect(String[]) runs its queries on it.
     */
    private static GFIManagedThreadPool pool = new GFIManagedThreadPool();
    /**
     * Keyed by Integer entity type. Within this class, sps and parserPool are guarded by their own
     * monitors.
     */
    final private HashMap caches = new HashMap(0);
    final private HashMap sps = new HashMap(0);
    /**
     * Idle SelectParser instances reused through ReInit. A parser is removed while in use so no
     * two threads share one.
     */
    private List parserPool = new ArrayList(0);

    /**
     * Prints the contents of each table in the GFICacheManager.
     */
    
    public void print()
    {
        Iterator i = caches.entrySet().iterator();
        while (i.hasNext())
        {
            ((Cache) ((Map.Entry) i.next()).getValue()).print();
         }
    }

    /**
     * This convenience method constructs a new cache with depth of SINGLE_VERSION
     * and unlimited size.
     * 
     * @param entityType --> Integer value describing the Entity Type
     * @param entityClass --> the type of class the Entity is
     * @see zallarex.cache.GFICacheManager#newCache(int, Class, int)
     * @see zallarex.cache.GFICacheManager#newCache(int, Class, int, boolean, int)
     */
    public void newCache(final int entityType, Class entityClass)
      throws GFICacheException
    {
        // Defaults: depth 1, not batched, batch time 0, read/write priority 2.
        newCache(entityType, entityClass, SINGLE_VERSION, false, 0,
                 RWLock.EQUAL);
    }

    /**
     * This convenience method constructs a new unlimited size cache.
     * 
     * @param entityType -->  Integer value describing the Entity Type
     * @param entityClass -->  the type of class the Entity is
     * @param depth --> the depth of the cache
     * @see zallarex.cache.GFICacheManager#newCache(int, Class)
     * @see zallarex.cache.GFICacheManager#newCache(int, Class, int, boolean, int)
     */
    public void newCache(
                         int entityType,
                         Class entityClass,
                         int depth)
      throws GFICacheException
    {
        newCache(entityType, entityClass, depth, false, 0,
                 RWLock.EQUAL);
    }

    /**
     * This convenience method constructs a new cache.
     * 
     * @param entityType -->  Integer value describing the Entity Type
     * @param entityClass -->  the type of class the Entity is
     * @param depth --> the depth of the cache
     * @param batched --> if the cache is batched or not
     * @param batchTime --> milliseconds between batched updates
     * @see zallarex.cache.GFICacheManager#newCache(int, Class, int)
     * @see zallarex.cache.GFICacheManager#newCache(int, Class)
     */
    public void newCache(
                         int entityType,
                         Class entityClass,
                         int depth,
                         boolean batched,
                         int batchTime)
      throws GFICacheException
    {
        newCache(entityType, entityClass, depth, batched, batchTime,
                 RWLock.EQUAL);
    }

    /**
     * Constructs a new Cache with specified parameters.
     * @param entityType -->  Integer value describing the Entity Type
     * @param entityClass -->  the type of class the Entity is
     * @param depth --> the depth of the cache
     * @param batched --> if the cache is batched or not
     * @param batchedTime --> milliseconds between batched updates
     * @param readWritePriority --> read/write thread priority
     * @throws GFICacheException --> if the depth of the cache is invalid or if
     *                               the cache already exists.
     * @see zallarex.cache.Cache
     */
    public void newCache(
                         final int entityType,
                         Class entityClass,
                         int depth,
                         boolean batched,
                         int batchedTime,
                         int readWritePriority)
      throws GFICacheException
    {
        // Depth 0 or below is rejected, so the smallest allowed depth is 1.
        if (depth <= 0)
            throw new GFICacheException("Depth must be >= 1");

        try
        {
            // getCache throws IllegalArgumentException when no cache exists, and the catch below
            // is the normal path. Reaching the throw means the entity type is already registered.
            getCache(entityType);
            throw new GFICacheException(new StringBuffer().append(
                                                                  "Cache for Entity Type ").append(entityType).append(" already exists")
              .toString());
        } catch (IllegalArgumentException ok)
        {
        }

        Cache cache =
          new Cache(entityType, entityClass, depth, batched, batchedTime,
                    readWritePriority);
        // Keyed by Integer value, so the new Integer(entityType) lookups elsewhere find it by
        // equality.
        caches.put(new Integer(entityType), cache);
    }

    /**
     * This method is used to add a reference column to a cache.  The user must
     * supply a GetInterface method.
     * 
     * @param entityType -->  Integer value describing the Entity Type
     * @param column --> name of column being referenced
     * @param type --> the type of class being referenced
     * @param get --> the interface method used to get the actual object
     * @throws GFICacheException --> on error
     * @see zallarex.cache.GFICacheManager#setSecondaryIndex(int, String) 
     */
    public void addColumn(
                          int entityType,
                          String column,
                          Class type,
                          GetInterface get)
      throws GFICacheException
    {
        getCache(entityType).addColumn(column, type, get);
    }

    /**
     * This method sets an index to a column value.  Since the underlying
     * implementation is a Java TreeMap, the throughput reflects this.  Since there
     * are many cases where there is a large set of values for the same index, this
     * methods create a secondary TreeMap to store the duplicates.
     * <p>
     * Entities stored in the GFICacheTable must implement equals() and
     * compareTo().
     * 
     * @param entityType -->  Integer value describing the Entity Type
     * @param column -->  name of column being referenced
     * @throws GFICacheException -->  on error
     * @see zallarex.cache.GFICacheManager#addColumn(int, String, Class, GetInterface)
     */
    public void setSecondaryIndex(int entityType, String column)
      throws GFICacheException
    {
        getCache(entityType).setSecondaryIndex(column);
    }

    /**
     * Register a GFICacheListener that is called on add, update, delete or clear
     * events on this cache and entityType.
     * 
     * @param entityType -->  Integer value describing the Entity Type
     * @param l --> The callback to register with the cache
     * @see zallarex.cache.GFICacheListener
     * @see zallarex.cache.GFICacheUpdater
     */
    public void addListener(int entityType, GFICacheListener l)
    {
        addListener(entityType, l, null);
    }

    /**
     * Register a GFICacheListener that is called on add, update, delete or clear
     * events on this cache and entityType. Contexual parameters can be passed to
     * the callback with the closureData object.
     * 
     * @param entityType -->  Integer value describing the Entity Type
     * @param l --> The callback to register with the cache
     * @param closureData --> closure data for callback
     * @see zallarex.cache.GFICacheListener
     * @see zallarex.cache.GFICacheUpdater
     */
    public void addListener(
                            int entityType,
                            GFICacheListener l,
                            Object closureData)
    {
        getCache(entityType).addListener(l, closureData);
    }

    /**
     * Register for events on an Entity.
     * 
     * @param entityType -->  Integer value describing the Entity Type
     * @param e --> the Entity to listen too
     * @param l -->  callback to register with the cache
     */
    public void addEntityListener(
                                  int entityType,
                                  GFIBaseEntity e,
                                  GFIEntityCallback l)
    {
        getCache(entityType).addEntityListener(e, l);
    }

    /**
     * Removes a GFICacheListener from being notified on events in the cache.
     * 
     * @param entityType --> Integer value describing the Entity Type
     * @param l --> the callback to remove
     * @see GFICacheListener
     **/
    public void removeListener(int entityType, GFICacheListener l)
    {
        removeListener(entityType, l, null);
    }

    /**
     * Removes a GFICacheListener from being notified on events in the cache.
     * 
     * @param entityType --> Integer value describing the Entity Type
     * @param l --> the callback to remove
     * @param closureData --> closure data for callback
     * @see GFICacheListener
     **/
    public void removeListener(
                               int entityType,
                               GFICacheListener l,
                               Object closureData)
    {
        getCache(entityType).removeListener(l, closureData);
    }

    /**
     * Removes an Entity callback listener.
     * 
     * @param entityType --> Integer value describing the Entity Type
     * @param e --> the Entity
     * @param l --> callback to remove
     */
    public void removeEntityListener(
                                     int entityType,
                                     GFIBaseEntity e,
                                     GFIEntityCallback l)
    {
        getCache(entityType).removeEntityListener(e, l);
    }

    /**
     * Removes all callbacks from the cache.
     * 
     * @param entityType --> Integer value describing the Entity Type
     */
    public void removeAllListeners(int entityType)
    {
        getCache(entityType).removeAllListeners();
    }

    /**
     * Removes all callbacks from all caches.
     */
    public void removeAllListeners()
    {
        Iterator i = caches.entrySet().iterator();
        while (i.hasNext())
        {
            ((Cache) ((Map.Entry) i.next()).getValue()).removeAllListeners();
        }
    }

    /**
     * Clears all entries from the cache.
     * 
     * @param entityType --> Integer value describing the Entity Type
     * @param notify --> send callback if true
     */
    public void clear(int entityType, boolean notify)
    {
        getCache(entityType).clear(notify);
    }

    /**
     * Checks to see if a cache exists.
     * 
     * @param entityType --> Integer value describing the Entity Type
     * @return boolean --> true if cache exists
     */
    public boolean cacheExists(int entityType)
    {
        // Unlike getCache, this returns false for an unknown type instead of throwing.
        return caches.get(new Integer(entityType)) != null;
    }

    /**
     * @param entityType --> Integer value describing the Entity Type
     * @param column --> the column name
     * @return the Column for a given entity type
     */
    Column getColumn(int entityType, String column)
    {
        return getCache(entityType).getColumn(column);
    }

    /**
     * Is this cache batched?
     * 
     * @param entityType --> Integer value describing the Entity Type
     * @return true is the cache is batched
     */
    public boolean isBatched(int entityType)
    {
        return getCache(entityType).isBatched();
    }

    /**
     * Sets if the cache is batched.
     * 
     * @param entityType --> Integer value describing the Entity Type
     * @param batched --> if cache should be batched
     * @param millis --> milliseconds between published batch updates
     **/
    public void setBatched(int entityType, boolean batched, int millis)
    {
        getCache(entityType).setBatched(batched, millis);
    }

    /**
     * Adds or updates an Entity in the cache.
     * 
     * @param e --> the Entity being updated or added
     * @param notify --> perform a callback if true
     * @see zallarex.Entity.GFIBaseEntity
     * @see zallarex.cache.Cache#delete(GFIBaseEntity, boolean)
     * @see zallarex.cache.Cache#delete(int, int, boolean)
     **/
    public void addUpdate(GFIBaseEntity e, boolean notify)
    {
        // The cache is chosen by the entity's own type. An entity whose type has no cache causes
        // an IllegalArgumentException.
        getCache(e.getEntityType()).addUpdate(e, notify);
    }

    /**
     * Removes an entity from the cache.  Depending on whether or not the cache was
     * created to allow for multiple versions, John Doe v2 will be deleted and John
     * Doe v1 will become the most recent version.  If the cache did not allow
     * multiple versions, this simply removes the John Doe entry from the cache.
     * 
     * @param entityType --> Integer value describing the Entity Type
     * @param id --> the entity id
     * @param notify --> perform a callback if true
     * @see zallarex.Entity.GFIBaseEntity
     * @see zallarex.cache.Cache#delete(GFIBaseEntity, boolean)
     * @see zallarex.cache.Cache#delete(int, int, boolean)
     **/
    public void delete(int entityType, int id, boolean notify)
    {
        getCache(entityType).delete(id, notify);
    }

    /**
     * Removes an entity from the cache.  Depending on whether or not the cache was
     * created to support multiple versions, John Doe v2 will be deleted and John
     * Doe v1 will become the most recent version.
     * 
     * @param entityType --> Integer value describing the Entity Type
     * @param id --> the entity id
     * @param version
     * @param notify --> perform a callback if true
     * @see zallarex.Entity.GFIBaseEntity
     * @see zallarex.cache.Cache#delete(GFIBaseEntity, boolean)
     * @see zallarex.cache.Cache#delete(int, int, boolean)
     **/
    public void delete(int entityType, int id, int version, boolean notify)
    {
        getCache(entityType).delete(id, version, notify);
    }

    /**
     * Removes an Entity from the cache.
     * 
     * @param e --> new Entity being updated\added
     * @param notify perform a callback if true
     * @see zallarex.Entity.GFIBaseEntity
     * @see zallarex.cache.Cache#addUpdate(GFIBaseEntity, boolean)
     * @see zallarex.cache.Cache#delete(int, int, boolean)
     **/
    public void delete(GFIBaseEntity e, boolean notify)
    {
        // Removes only e's version. deleteAll uses the overload without a version to remove every
        // version.
        delete(e.getEntityType(), e.getEntityID(), e.getEntityVersion(),
               notify);
    }

    /**
     * Removes all version of an entity.
     * 
     * @param e --> the entity
     * @param notify --> publish refresh if true
     * @see zallarex.Entity.GFIBaseEntity
     * @see zallarex.cache.Cache#addUpdate(GFIBaseEntity, boolean)
     * @see zallarex.cache.Cache#delete(int, int, boolean)
     **/
    public void deleteAll(GFIBaseEntity e, boolean notify)
    {
        // Leaves out the version, so the delete(int, int, boolean) overload is used and every
        // version goes.
        delete(e.getEntityType(), e.getEntityID(), notify);
    }

    /**
     * Gets an entity from the cache.
     * 
     * @param entityType --> Integer value describing the Entity Type being
     *                       requested
     * @param entityID --> id of the entity being requested
     * @param entityVersion --> version of the entity being requested
     * @return GFIBaseEntity --> the actual Entity
     * @see zallarex.Entity.GFIBaseEntity
     * @see zallarex.cache.Cache#getLatestVersion(int) 
     * @see zallarex.cache.Cache#getAllVersions
     */
    public final GFIBaseEntity getEntity(
                                         int entityType,
                                         int entityID,
                                         int entityVersion)
    {
        return getCache(entityType).getEntity(entityID, entityVersion);
    }

    /**
     * Gets the most recent version of an entity from the cache.
     * 
     * @param entityType --> Integer value describing the Entity Type being
     *                       requested
     * @param entityID --> id of the entity being requested
     * @return GFIBaseEntity --> the actual Entity
     * @see zallarex.Entity.GFIBaseEntity
     * @see zallarex.cache.Cache#getEntity(int, int)
     * @see zallarex.cache.Cache#getAllVersions(int, SortedSet)
     */

    public final GFIBaseEntity getLatestVersion(int entityType, int entityID)
    {
        return getCache(entityType).getLatestVersion(entityID);
    }

    /**
     * Gets a GFIResultSet containing all the versions and columns currently in
     * the cache for the corresponding entity type and id.
     * 
     * @param entityType --> Integer value describing the Entity Type being
     *                       requested
     * @param entityID --> id of the entity being requested
     * @return GFIResultSet of all the entities
     * @see zallarex.Entity.GFIBaseEntity
     * @see zallarex.cache.Cache#getEntity(int, int)
     * @see zallarex.cache.Cache#getLatestVersion(int)
     * @see zallarex.cache.GFIResultSet
     */
    public final GFIResultSet getAllVersions(int entityType, int entityID)
    {
        Cache cache = getCache(entityType);
        // Results are ordered by DEFAULT_ORDER_BY, which compares key values[0] and then
        // values[1].
        TreeSet results = new TreeSet(DEFAULT_ORDER_BY);
        cache.getAllVersions(entityID, results);
        return new GFIResultSet(results, cache.getAllColumns());
    }

    /**
     * @param entityType --> Integer value describing the Entity Type being
     *                       requested
     * @return the number of records in the entity type cache
     */
    public int size(int entityType)
    {
        return getCache(entityType).size();
    }

    /**
     * @return the number of records in the entire cache
     */
    public int size()
    {
        int _size = 0;
        Iterator i = caches.entrySet().iterator();
        while (i.hasNext())
            _size += ((Cache) ((Map.Entry) i.next()).getValue()).size();

        return _size;
    }

    /**
     * @param entityType --> Integer value describing the Entity Type being
     *                       requested
     * @return the Cache for the given entityType
     */
    private Cache getCache(int entityType)
    {
        // Every per-type method in this class goes through here and throws
        // IllegalArgumentException for an entity type with no cache.
        Cache cache = (Cache) caches.get(new Integer(entityType));
        if (cache == null)
            throw new IllegalArgumentException(new StringBuffer().append(
                                                                         "Cache for Entity Type ").append(entityType).append(" does not exist")
              .toString());
        return cache;
    }

    /**
     * Creates a precompiled select statement.  The syntax of the statement is:
     * name select from field1, field2 from type
     * where field1 = $$0$$ or field2 = $$1$$
     * order by field1 desc
     * <p>
     * The statement name must precede the select.  The numbered arguments must be
     * enclosed by $$'s.  The $$#$$ represent the parameter number in the function
     * call to the precompiled select.
     * <p>
     * The execute function would be:
     * <p>
     * execPrecompiledSelect("statement-name", new Param[] {new Param(value1),
     * new Param(value2)});
     * <p>
     * To get a precompiled select:
     * <p>
     * gfi.getPrecompiledSelect("name");
     * 
     * @param precompiledSelectStmt --> the select statement
     * @throws ParseException = on error
     * @see zallarex.cache.PrecompiledSelect
     */
    public final void createPrecompiledSelect(String precompiledSelectStmt)
      throws ParseException
    {
        // getBytes() uses the platform default charset.
        SelectParser parser =
          new SelectParser(new ByteArrayInputStream(precompiledSelectStmt
            .getBytes()));

        PrecompiledSelect select = parser.getPrecompiledSelect(this);

        // Only the map insert is locked; parsing happens outside the lock. A later statement with
        // the same name replaces the earlier entry.
        synchronized (sps)
        {
            sps.put(select.getName(), select);
        }
    }

    /**
     * Gets a precompiled SELECT statement
     * 
     * @param name
     * @return PrecompiledSelect
     * @see zallarex.cache.GFICacheManager#createPrecompiledSelect(String)
     * @see zallarex.cache.GFICacheManager#execPrecompiledSelect(PrecompiledSelect)
     */
    public final PrecompiledSelect getPrecompiledSelect(String name)
    {
        synchronized (sps)
        {
            // For an unknown name, get returns null and this line throws NullPointerException.
            return ((PrecompiledSelect) sps.get(name)).createSoftCopy();
        }
    }

    /**
     * Executes a compiled select statement.
     * 
     * @param select --> the select statement
     * @return GFIResultSet --> result of query
     * @see GFIResultSet
     * @see zallarex.cache.PrecompiledSelect
     */
    public GFIResultSet execPrecompiledSelect(PrecompiledSelect select)
    {
        return evaluateSelect(select.getSelectQuery());
    }

    /**
     * This method parses and executes an array of SQL Statements against the cache
     * concurrently.
     * 
     * @param selectStmts --> statements
     * @return Object[] --> result sets of the Statements, or the exception
     *                      raised for a statement
     * @throws InterruptedException -->
     * @see  zallarex.cache.GFIResultSet
     */
    public Object[] execSelect(String[] selectStmts)
      throws InterruptedException
    {
        // Parses every statement on one thread with one parser, taken from the pool or created. It
        // then evaluates all the queries on the shared pool and waits until each has finished.
        SelectParser parser = null;
        synchronized (parserPool)
        {
            if  (!parserPool.isEmpty())
                parser = (SelectParser) parserPool.remove(0);
        }

        InputStream is = null;
        SelectQuery[] querys = new SelectQuery[selectStmts.length];
        final Object[] ret = new Object[selectStmts.length];
        // The loop index is 1-based, so every array access uses i - 1.
        for (int i = 1; i <= selectStmts.length; i++)
        {
            ret[i -1] = null;
            try
            {
                if (parser != null)
                {
                    is = new ByteArrayInputStream(selectStmts[i - 1].getBytes());
                    parser.ReInit(is);
                } else
                {
                    is = new ByteArrayInputStream(selectStmts[i - 1].getBytes());
                    parser = new SelectParser(is);
                }
                querys[i - 1] = parser.getSelect(this, false);
            } catch (Exception e)
            {
                // A parse failure is stored in its own slot. The evaluation task below sees the
                // slot is not null and skips evaluating that statement.
                ret[i - 1] = e;
            } finally
            {
                if (is != null)
                {
                    try
                    {
                        is.close();
                    } catch (Exception ioe)
                    {
                    }
                }
            }
        }

        synchronized (parserPool)
        {
            if (parser != null)
                parserPool.add(parser);
        }

        final SelectQuery[] querysF = querys;
        // A one-element array, so the anonymous Runnables can increment a counter that a final
        // local could not hold as a plain int.
        final int[] count = new int[] { 0 };
        for (int i = 1; i <= querys.length; i++)
        {
            // A final copy of the loop variable, so each Runnable captures its own index.
            final int index = i;
            pool.addRequest(new Runnable() {
                public void run()
                {
                    try
                    {
                        if (ret[index - 1] == null)
                            ret[index - 1] = evaluateSelect(querysF[index - 1]);
                    } catch (Exception e)
                    {
                        ret[index - 1] = e;
                    } finally
                    {
                        // The count is incremented in finally so that every task reports, even one
                        // that throws. Otherwise the wait below would never reach
                        // selectStmts.length.
                        synchronized (count)
                        {
                            ++count[0];
                            count.notifyAll();
                        }
                    }
                }
            });
        }

        // Rechecks the count after every wake-up and leaves once all tasks have finished. Each
        // task writes its ret slot before its synchronized increment, and this check reads under
        // the same monitor, so every slot's result is visible here.
        for (;;)
        {
            synchronized (count)
            {
                if (count[0] < selectStmts.length)
                    count.wait();
                else
                    break;
            }
        }
        return ret;
    }

    /**
     * Parses and executes a SQL statement. Queries can span caches via joins,
     * perform complex operations (Boolean Algebra, IN\NIN clauses, etc.) and
     * return a subset of the selectable columns.
     * <p>
     * Subqueries in the IN\NIN clause are executed before the outside query is
     * executed.  The SQL syntax is as follows:
     * <p>
     * SELECT col_1,col_2,...,col_n
     * FROM cache_1
     * WHERE cache_1.col_1 (=|<=|>=|>|<|!=|<>) $value | 
     *       cache_1.col_1 (=|<=|>=|>|<|!=|<>) ANY(subquery) |
     *       cache_1.col_1 (=|<=|>=|>|<|!=|<>) ALL(subquery) | 
     *       cache_1.col_1 (=|<=|>=|>|<|!=|<>) cache_1.col2 | 
     *       cache_1.col_1 (=|<=|>=|>|<|!=|<>) cache_2.col3 
     *       IN | NIN (
     *          subquery
     *       )
     * ORDER BY col_1 (ASC|DESC)
     * <p>
     * There are several restrictions on the grammer to ensure the sanity of the
     * SQL. If a cache's column is referenced in the parameter, the column on the
     * left (the column value being selected) must be from the same cache. So:
     * <p>
     * SELECT cache_1.col_1 FROM cache_1 order by cache_1.col_1 WHERE cache_2.col3
     * = cache_1.col2 IN (subquery)
     * <p>
     * is invalid because the call to getEntityColumn(cache_1, 'col_1') will fail.
     * You must have getEntityColumn(cache_1 'col_3) in order to do the
     * comparison.
     * @param selectStmt --> the SELECT statement
     * @return ResultSet --> the result set
     * @see  zallarex.cache.GFIResultSet
     * @see  zallarex.cache.GFICacheColumnName
     * @see  zallarex.cache.GFICacheParam
     * @see  zallarex.cache.GFICacheParamList
     */
    public GFIResultSet execSelect(String selectStmt) throws ParseException 
    {
        SelectParser parser;
        synchronized (parserPool)
        {
            if  (!parserPool.isEmpty())
            {
                parser = (SelectParser) parserPool.remove(0);                
                // ReInit points the pooled parser at the new statement text.
                parser.ReInit(new ByteArrayInputStream(selectStmt.getBytes()));
            }
            else
                parser = new SelectParser(new ByteArrayInputStream(selectStmt
                    .getBytes()));
        }
            
        SelectQuery query;
        // If getSelect throws ParseException, this parser is not returned to the pool. The pool
        // creates a new parser whenever it is empty.
        query = parser.getSelect(this, false);

        synchronized (parserPool)
        {
            parserPool.add(parser);
        }

        return evaluateSelect(query);
    }

    /**
     * @param query --> the SELECT statement
     * @return ResultSet --> the result set
     * @see  zallarex.cache.GFIResultSet
     */
    private GFIResultSet evaluateSelect(SelectQuery query)
    {
        TreeSet results = evalSelectQuery(query);
        // ALL_COLUMNS in the first slot means every column of the FROM cache is selected.
        Column[] cols = query.getSelectColumns()[0] == Column.ALL_COLUMNS
          ? (getCache(query.getFrom())).getAllColumns()
          : query.getSelectColumns();
        return new GFIResultSet(results, cols);
    }

    /**
     * @param  query --> the SELECT statement
     * @return ResultSet --> the result set
     * @see  zallarex.cache.GFIResultSet
     */    
    private TreeSet evalSelectQuery(SelectQuery query)
    {

        TreeSet results = new TreeSet(DEFAULT_ORDER_BY);
        // ORDER BY columns are compared first, with DEFAULT_ORDER_BY as the tie-break. Without the
        // tie-break, rows equal on the ORDER BY columns would collapse into one element of the
        // TreeSet.
        if (query.getOrderList().length == 0)
            results = new TreeSet(DEFAULT_ORDER_BY);
        else
            results =
              new TreeSet(
                new OrderByComparator(
                  query.getOrderList(),
                  DEFAULT_ORDER_BY));

        Cache cache = getCache(query.getFrom());
        Node expr = query.getExpr();

        try
        {
            // The read lock covers the whole evaluation, including any IN/NIN subqueries, and the
            // finally releases it even when evaluation throws.
            cache.getReadLock();
            // With no WHERE expression, the cache evaluates with a null expression.
            if (expr == null)
                cache.eval(null, results, null);
            else
                eval(expr, cache, results, null);
        } finally
        {
            cache.releaseLock();
        }

        return results;
    }

    /**
     * @param expr --> the expression to evaluate
     * @see  zallarex.cache.GFIResultSet
     * @see  zallarex.cache.Cache#eval(Node, SortedSet, SortedSet)
     */
    private void eval(
                      Node expr,
                      Cache cache,
                      SortedSet results,
                      SortedSet searchIn)
    {
        // Operator 0 is AND and 1 is OR. Each side is evaluated into its own set, and the combined
        // rows are added to the caller's results.
        if (expr == null)
            return;

        if (expr instanceof BoolExpr)
        {
            BoolExpr boolExpr = (BoolExpr) expr;
            Node left = boolExpr.getLeft();
            // The side sets use the caller's comparator, so addAll and retainAll treat rows as
            // equal exactly as the final result set does.
            SortedSet leftResults = new TreeSet(results.comparator());
            eval(left, cache, leftResults, null);
            int oper = boolExpr.getOper();
            Node right = boolExpr.getRight();
            SortedSet rightResults = new TreeSet(results.comparator());
            eval(
                 right,
                 cache,
                 rightResults,
                 oper == BoolExpr.AND ? leftResults : null);
            switch (oper)
            {
                case BoolExpr.OR :
                    leftResults.addAll(rightResults);
                    break;
                case BoolExpr.AND :
                    leftResults.retainAll(rightResults);
                    break;
            }
            results.addAll(leftResults);
        }
        else if (expr instanceof ArithExpr)
        {
            ArithExpr arithExpr = (ArithExpr) expr;
            Object value = arithExpr.getParamObject();
            // An IN/NIN subquery runs first. Each of its rows becomes a Param holding the row's
            // value in the first selected column. For example, a subquery returning 3 rows turns
            // the clause into IN over 3 Params.
            if (value instanceof SelectQuery)
            {
                SelectQuery subQuery = arithExpr.getSelectQuery();
                SortedSet subQueryResults = evalSelectQuery(subQuery);

                Object[] inNinValues = new Object[subQueryResults.size()];
                Column column = subQuery.getSelectColumns()[0];

                int i = 0;
                for (Iterator iter = subQueryResults.iterator();
                    iter.hasNext();
                    )
                    inNinValues[i++] =
                        new Param(column.getValue(((Key) iter.next()).e));

                final Object[] _values = inNinValues;
                arithExpr = new ArithExpr(arithExpr.getColumn(), arithExpr
                    .getOper(), new ParamList()
                {
                    public Object[] values() {return _values;}
                });
            }
            // searchIn narrows the rows the cache checks; null means all rows.
            cache.eval(arithExpr, results, searchIn);
        }
    }

    /**
     * Two keys equal in both values[0] and values[1] compare as 0, and any TreeSet using this
     * comparator keeps only one of them.
     */
    public static final Comparator DEFAULT_ORDER_BY = new Comparator()
    {
        public int compare(Object o1, Object o2)
        {
            int result =
              Comparators.INT_COMP.compare(
                ((Key) o1).values[0],
                ((Key) o2).values[0]);
            if (result == 0)
                return Comparators.INT_COMP.compare(
                  ((Key) o1).values[1],
                  ((Key) o2).values[1]);
            return result;
        }
    };

    protected Iterator getCaches()
    {
        // Iterates the live map. Each entry maps an Integer entity type to its Cache.
        return caches.entrySet().iterator();
    }

    /**
     * Compares the ORDER BY columns in turn, and the first nonzero result decides. When all
     * columns are equal, secComp breaks the tie.
     */
    class OrderByComparator implements Comparator
    {
        Column[] columns;
        Comparator secComp;

        public OrderByComparator(Column[] columns, Comparator secComp)
        {
            this.columns = columns;
            this.secComp = secComp;
        }

        public int compare(Object o1, Object o2)
        {

            Key k1 = (Key) o1;
            Key k2 = (Key) o2;

            for (int i = 0; i < columns.length; i++)
            {
                int result =
                  columns[i].getComparator().compare(
                    columns[i].getValue(k1.e),
                    columns[i].getValue(k2.e));

                if (result != 0)
                    return result;
            }
            return secComp.compare(o1, o2);
        }
    }

}
