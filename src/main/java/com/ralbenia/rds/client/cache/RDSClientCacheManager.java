/*
 * Extends the cache manager base class so that a cache for each entity type is created on first
 * use, with index columns read from LocalCacheUtil configuration. Entities are added, updated and
 * deleted either directly or from change events, and queries go through the base class. Unless the
 * eviction policy is none, each cached entity is also recorded in entityTime, a synchronized
 * LinkedHashMap kept in insertion or access order. A daemon thread drops the oldest entries from
 * both the map and the cache whenever free heap falls below a threshold. The policy is read once
 * from a system property when the class loads, and cache creation is double-checked under one
 * shared static lock.
 */
package com.ralbenia.rds.client.cache;

import com.ralbenia.rds.client.event.RDSEventListener;
import com.ralbenia.rds.client.exception.CacheClearFailedException;
import com.ralbenia.rds.client.exception.CacheCreationException;
import com.ralbenia.rds.client.exception.CacheException;
import com.ralbenia.rds.client.util.LocalCacheUtil;
import com.ralbenia.rds.client.util.RDSClientConstants;
import com.ralbenia.rds.client.util.StringUtils;
import com.ralbenia.refservices.cache.event.CacheEvent;

import zallarex.cache.GFICacheException;
import zallarex.cache.GFICacheListener;
import zallarex.cache.GFICacheManager;
import zallarex.cache.GFIResultSet;
import zallarex.cache.ParseException;
import zallarex.entities.GFIBaseEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * RefServices Local Cache Manager. RDSClientCacheManager is a wrapper around the GFICacheManager. It listens for any event
 * and duly processes the event to keep the local cache up-to-date.
 * 
 */
public class RDSClientCacheManager extends GFICacheManager implements CacheManager, RDSEventListener {

    /**
     * Internal log object which should be used to log messages.
     */
    private final static Logger LOG = Logger.getLogger(RDSClientCacheManager.class.getName());

    /**
     * Static, so all instances share the lock that keeps two threads from creating the same cache.
     */
    private static Object semaphore = new Object();

    /**
     * Keys are built by mkKey and values are empty strings. The map stays null under the none
     * policy, so each use is guarded by a check of evictionPolicy.
     */
    Map entityTime = null;
    private static int evictionPolicy;
    private static final int EVICT_NONE = 0;
    private static final int EVICT_INSERT = 1;
    private static final int EVICT_ACCESS = 2;
    public static final String EVICTION_POLICY_NONE = "EvictionPolicyNone";
    public static final String EVICTION_POLICY_INSERTION_ORDER = "EvictionPolicyInsertionOrder";
    public static final String EVICTION_POLICY_ACCESS_ORDER = "EvictionPolicyAccessOrder";

    static {
        // The comparisons ignore case, and an unset or unknown value falls through to access
        // order.
        String policy = System.getProperty("rdsclient.cache.evictionPolicy");

        if (EVICTION_POLICY_NONE.equalsIgnoreCase(policy)) {
            evictionPolicy = EVICT_NONE;
        } else if (EVICTION_POLICY_INSERTION_ORDER.equalsIgnoreCase(policy)) {
            evictionPolicy = EVICT_INSERT;
        } else { // by default use least recently used
            evictionPolicy = EVICT_ACCESS;
        }

        LOG.info("Eviction policy == " + evictionPolicy);
    }

    /**
     * Each instance built with eviction enabled starts its own checker thread. It is a daemon so
     * it does not keep the JVM alive.
     */
    public RDSClientCacheManager() throws GFICacheException, ClassNotFoundException {
        if (evictionPolicy != EVICT_NONE) {
            // The third argument turns on access order only for the access policy. The
            // synchronized wrapper guards single calls, including get, which reorders entries in
            // access mode; iteration must still lock the map itself, as run does.
            entityTime = Collections.synchronizedMap(new LinkedHashMap(16, (float) 0.75, evictionPolicy == EVICT_ACCESS));

            Thread t = new Thread(new CacheEvictionRunnable());
            t.setDaemon(true);
            t.start();
        }
    }

    /**
     * Maps the type number, as a decimal string, to an entity name and then to a class name. It
     * creates a single-version cache for that class and adds its columns, all typed as String. A
     * missing name or index entry throws, and the callers log it.
     */
    private void initializeCache(final int entityType) throws GFICacheException, ClassNotFoundException {
        LOG.debug("initializeCache(int entityType) start.");
        Object supportedEntityName = LocalCacheUtil.getEntityTypeToEntityNameMap().get(String.valueOf(entityType));
        Class thisClass = Class.forName((String) LocalCacheUtil.getEntityNameToEntityClassMap().get(supportedEntityName));
        super.newCache(entityType, thisClass, SINGLE_VERSION);
        StringTokenizer stOfReflectionIndex = new StringTokenizer(
                (String) LocalCacheUtil.getEntityNameToEntityReflectionIndexMap().get(supportedEntityName), ":");
        while (stOfReflectionIndex.hasMoreTokens()) {

            String method = stOfReflectionIndex.nextToken();
            // For example "getIssuerName" becomes "IssuerName" and then "issuerName". A token
            // without a get prefix only has its first letter lowercased.
            String field = method.replaceFirst("^get", "");
            // lower case the first letter
            field = field.substring(0, 1).toLowerCase() + field.substring(1);
            super.addColumn(entityType, field, String.class, new GFIReflectionIndexHelper(thisClass, method));
        }
        StringTokenizer stOfSubentityIndex = new StringTokenizer(
                (String) LocalCacheUtil.getEntityNameToEntitySubentityIndexMap().get(supportedEntityName), ":");
        while (stOfSubentityIndex.hasMoreTokens()) {
            String field = stOfSubentityIndex.nextToken();
            // Sub-entity index fields are added as columns and also made secondary indexes.
            super.addColumn(entityType, field, String.class, new GFISubEntityIndexHelper(field));
            super.setSecondaryIndex(entityType, field);
        }
        LOG.debug("initializeCache(int entityType) finish.");

    }

    /**
     * Type 12 and ID 345 give "12|345". The eviction thread splits at the first "|" to recover
     * both numbers.
     */
    private String mkKey(int entityType, int entityID) {
        return entityType + "|" + entityID;
    }

    public void addUpdate(GFIBaseEntity e, boolean notify) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("CacheManager >> AddUpdate STARTING for Entity[" + e.getEntityID() + "] with Notify[" + notify + "]");
        }
        // The outer check avoids taking the lock once the cache exists. The inner check stops a
        // second waiting thread from creating it again. A failed creation is only logged, and the
        // entity is still passed to the base class.
        if (!super.cacheExists(e.getEntityType())) {
            synchronized (semaphore) {
                if (!super.cacheExists(e.getEntityType())) {
                    try {
                        initializeCache(e.getEntityType());
                    } catch (Exception ex) {
                        LOG.error("Exception while initializing cache", ex);
                    }
                }
            }
        }
        super.addUpdate(e, notify);
        if (evictionPolicy != EVICT_NONE) {
            // In access mode this put also marks an existing key as most recently used. In
            // insertion mode a key already present keeps its original position.
            entityTime.put(mkKey(e.getEntityType(), e.getEntityID()), "");
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("CacheManager >> AddUpdate COMPLETED for Entity[" + e.getEntityID() + "] with Notify[" + notify + "]");
        }
    }

    public void delete(GFIBaseEntity e, boolean notify) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("CacheManager >> Delete STARTING for Entity[" + e.getEntityID() + "] with Notify[" + notify + "]");
        }
        // The base delete runs only if a cache for the type exists, but the key is removed from
        // entityTime either way.
        if (super.cacheExists(e.getEntityType())) {
            super.delete(e, notify);
        }
        if (evictionPolicy != EVICT_NONE) {
            entityTime.remove(mkKey(e.getEntityType(), e.getEntityID()));
        }
        LOG.info("CacheManager >> Delete COMPLETED for Entity[" + e.getEntityID() + "] with Notify[" + notify + "]");
    }

    public GFIResultSet execSelect(String selectStmt) throws ParseException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("CacheManager >> ExecSelect STARTING for Statement[" + selectStmt + "]");
        }
        GFIResultSet grs = super.execSelect(selectStmt);
        // Only the access policy needs every row touched. reset then rewinds the result set so the
        // caller reads it from the start; a row whose entity cannot be read is skipped.
        if (evictionPolicy == EVICT_ACCESS) {
            while (grs.next()) {
                try {
                    GFIBaseEntity be = grs.getStar();
                    updateEntityTime(be.getEntityType(), be.getEntityID());
                } catch (GFICacheException ex) {
                    ;
                }
            }
            grs.reset();
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("CacheManager >> ExecSelect finishing for Statement[" + selectStmt + "]");
        }

        return grs;
    }

    /**
     * The keys of cacheIds are cache type numbers, and each cache is created on first use. Throws
     * when cacheType has no local caches, or when the select over one of them fails.
     */
    public List execSelect(Object cacheType, Object cacheKey, Set cacheValues) throws CacheException {
        long startTime = System.currentTimeMillis();
        if (LOG.isDebugEnabled()) {
            LOG.debug("CacheManager >> RDS ExecSelect STARTING for CacheType[" + cacheType + "], Key[" + cacheKey + "], Value["
                    + cacheValues + "]");
        }
        List results = new ArrayList();

        // Only the keys are used as cache numbers; the values appear only in debug output.
        Map cacheIds = LocalCacheUtil.getLocalCacheIDs(cacheType.toString());
        if (cacheIds == null || cacheIds.size() == 0) {
            throw new CacheException("CacheType[" + cacheType + "] parameter is not valid for local queries");
        }

        for (Iterator it = cacheIds.keySet().iterator(); it.hasNext();) {
            Object o = it.next();
            int cache = -1;
            try {
                cache = Integer.parseInt(o.toString());
                if (!super.cacheExists(cache)) {
                    synchronized (semaphore) {
                        if (!super.cacheExists(cache)) {
                            initializeCache(cache);
                        }
                    }
                }
            } catch (Exception ex) {
                LOG.error("Exception while initializing cache", ex);
            }
            // Lookups by "entity_id" read each ID directly from the cache. Values that are not
            // integers are skipped silently.
            if ("entity_id".equals(cacheKey)) {
                for (Iterator vid = cacheValues.iterator(); vid.hasNext();) {
                    Object v = vid.next();
                    try {
                        int entityID = Integer.parseInt(v.toString());
                        GFIBaseEntity be = super.getLatestVersion(cache, entityID);
                        if (be != null) {
                            results.add(be);
                            updateEntityTime(be.getEntityType(), be.getEntityID());

                            if (LOG.isDebugEnabled()) {
                                LOG.debug("Result[" + be.getEntityID() + "] added for EntityClass[" + cacheIds.get(o)
                                        + "] to resultset from local GFICache");
                            }
                        }
                    } catch (NumberFormatException ex) {
                    }
                }
            } else {
                // With cache key 7 and cacheKey "ticker" the template becomes "select * from 7
                // WHERE ticker IN (...)", with the list from convertSetToString. The value list
                // goes in through the literal replace, so "$" and "\" in values are not read as
                // group references, as they would be by replaceAll.
                String valuesString = StringUtils.convertSetToString(cacheValues, ",", "\"");
                String selectStmt = "select * from CACHE WHERE KEY IN (VALUE)";
                selectStmt = selectStmt.replaceAll("CACHE", o.toString());
                selectStmt = selectStmt.replaceAll("KEY", String.valueOf(cacheKey));
                selectStmt = selectStmt.replace("VALUE", valuesString);
                if (LOG.isDebugEnabled()) {
                    LOG.debug("CacheManager >> RDS ExecSelect Query[" + selectStmt + "]");
                }

                try {
                    // This calls the String overload above, which in access mode has already
                    // touched each row once. Any failure aborts the remaining caches and discards
                    // the results gathered so far.
                    GFIResultSet gfiRs = execSelect(selectStmt);
                    while (gfiRs.next()) {
                        GFIBaseEntity be = gfiRs.getStar();
                        results.add(be);
                        updateEntityTime(be.getEntityType(), be.getEntityID());

                        if (LOG.isDebugEnabled()) {
                            LOG.debug("Result[" + be.getEntityID() + "] added for EntityClass[" + cacheIds.get(o)
                                    + "] to resultset from local GFICache");
                        }
                    }
                } catch (Throwable t) {
                    throw new CacheException("CacheManager >> RDS ExecSelect failed for Query[" + selectStmt + "]", t);
                }
            }
        }
        long endTime = System.currentTimeMillis();
        if (LOG.isDebugEnabled()) {
            LOG.debug("CacheManager >> RDS ExecSelect COMPLETING in " + (endTime - startTime) + " milliseconds for Results[" + results.size() + "] CacheType[" + cacheType + "], Key[" + cacheKey + "], Value[" + cacheValues + "]");
        }
        return results;
    }

    private void updateEntityTime(int entityType, int entityID) {
        if (evictionPolicy != EVICT_ACCESS) {
            return;
        }
        // a lookup in the access-ordered map marks the entry as recently used
        entityTime.get(mkKey(entityType, entityID));
    }

    /**
     * Deletes without notification and leaves entityTime alone, since the eviction thread removes
     * the key itself through its iterator.
     */
    private void callSuperDelete(int entityType, int entityID) {
        super.delete(entityType, entityID, false);
    }

    /**
     * A no-op that only logs.
     */
    public void intializeCache(Properties props) throws CacheCreationException {
        LOG.info("Method intializeCache(Properties props) is unavailable.");
    }

    private boolean isGFIBaseEntity(Object o) {
        if (o != null && o instanceof GFIBaseEntity) {
            return true;
        }
        return false;
    }

    /**
     * True only when a cache for the type exists and holds a version of this entity ID.
     */
    private boolean entityExists(GFIBaseEntity entity) {
        int entityType = entity.getEntityType();
        if (super.cacheExists(entityType) && super.getLatestVersion(entityType, entity.getEntityID()) != null) {
            return true;
        }
        return false;
    }

    public void processEvent(com.ralbenia.refservices.cache.event.CacheEvent event) {
        LOG.debug("processEvent(CacheEvent event) start.");
        GFIBaseEntity newValue = null;
        GFIBaseEntity oldValue = null;
        int entity_id = 0;
        // A non-null new value that is not an entity makes the whole event be ignored. A null new
        // value is allowed, as with deletions.
        if (isGFIBaseEntity(event.getNewValue())) {
            newValue = (GFIBaseEntity) event.getNewValue();
            entity_id = newValue.getEntityID();
        } else if (event.getNewValue() != null) {
            LOG.info("Only support GFIBaseEntity");
            return;
        }
        if (isGFIBaseEntity(event.getOldValue())) {
            oldValue = (GFIBaseEntity) event.getOldValue();
        }

        switch (event.getType()) {
            case RDSClientConstants.INSERTED:
                LOG.debug("processEvent(): INSERTED event received.");
                // Inserts always go through addUpdate, which creates the type's cache if needed.
                try {
                    addUpdate(newValue, true);
                } catch (Throwable t) {
                    LOG.error("processEvent(): FAILED to insert entity[" + entity_id + "]", t);
                }
                break;
            case RDSClientConstants.UPDATED:
                LOG.debug("processEvent(): UPDATED event received.");
                // Updates only refresh entities already held locally, so an update never brings a
                // new entity into the cache.
                if (!entityExists(newValue)){
                    LOG.info("Not in local cache, ignore entity["+entity_id+"]");
                    return;
                }
                try {
                    addUpdate(newValue, true);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                break;
            case RDSClientConstants.DELETED:
                LOG.info("processEvent(): DELETED event received.");
                // Deletion uses the old value, since a deleted entity has no new one. Event types
                // not listed leave the cache unchanged.
                delete(oldValue, true);
                break;
        }
        LOG.debug("processEvent(CacheEvent event) finished");
    }

    /**
     * This method and the listener methods below are not supported and always throw.
     */
    public void clearCache(int cacheType, String srcSys) throws CacheClearFailedException {
        throw new UnsupportedOperationException();

    }

    public void clearCaches() throws CacheClearFailedException {
        throw new UnsupportedOperationException();
    }

    public void addCacheListener(String cacheType, GFICacheListener cacheListener) throws CacheException {
        throw new UnsupportedOperationException();

    }

    public void removeCacheListener(String cacheType, GFICacheListener cacheListener) throws CacheException {
        throw new UnsupportedOperationException();
    }

    public class CacheEvictionRunnable implements Runnable {
        /**
         * Free fraction of the maximum heap below which eviction starts.
         */
        private final double thresholdMem;

        public CacheEvictionRunnable() {
            String thresholdProperty = "rdsclient.cache.evictionThreshold";
            String threshold = System.getProperty(thresholdProperty);
            if (threshold == null) {
                thresholdMem = 0.20;
            } else {

                try {
                    double t = Double.parseDouble(threshold);
                    // Takes a fraction or a percentage: "0.3" and "30" both give 0.30. Values of
                    // 0, 1, 100 or above, negatives and non-numbers throw a RuntimeException,
                    // which also fails the manager's constructor.
                    if (t > 0.0 && t < 1.0) {
                        thresholdMem = t;
                    } else if (t > 1.0 && t < 100.0) {
                        thresholdMem = t / 100.0;
                    } else {
                        throw new NumberFormatException();
                    }
                } catch (NumberFormatException ex) {
                    throw new RuntimeException("Invalid percentage value " + threshold + " for memory threshold property " + thresholdProperty);
                }
            }
        }

        public double percentFreeMemory() {
            Runtime rt = Runtime.getRuntime();
            // Heap not yet allocated plus free space inside the allocated part, over the maximum.
            // With max 1000 MB, total 800 and free 100 this gives (1000 - 800 + 100) / 1000 =
            // 0.30.
            return (double) (rt.maxMemory() - rt.totalMemory() + rt.freeMemory()) / (double) rt.maxMemory();
        }

        public void run() {
            Runtime rt = Runtime.getRuntime();
            // The loop never ends; the thread stops only with the JVM.
            while (true) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("RDSClient Memory Stats [Start] >> Max[" + rt.maxMemory() + "], Total[" + rt.totalMemory() + "] and Free[" + rt.freeMemory() + "]");
                }

                double available_memory = percentFreeMemory();

                if (available_memory < thresholdMem) {
                    long startTime = System.currentTimeMillis();
                    // Rounded to two decimals for the log, so 0.1834 becomes 0.18.
                    double startMem = Math.round(available_memory * 100.0) / 100.0;
                    // Iterating a synchronized map's key set requires holding the map's lock. This
                    // also blocks every put, get and remove on it until the pass ends.
                    synchronized (entityTime) {
                        int count = 0;
                        // LinkedHashMap order puts the oldest or least recently used entries
                        // first, so these are evicted first.
                        for (Iterator it = entityTime.keySet().iterator(); it.hasNext();) {
                            String key = (String) it.next();
                            int index = key.indexOf("|");
                            int entityType = 0;
                            int entityID = 0;
                            try {
                                entityType = Integer.parseInt(key.substring(0, index));
                            } catch (NumberFormatException ex) {
                                continue;
                            }
                            try {
                                entityID = Integer.parseInt(key.substring(index + 1));
                            } catch (NumberFormatException ex) {
                                continue;
                            }
                            count++;
                            callSuperDelete(entityType, entityID);
                            // Removing through the iterator keeps the iteration valid.
                            it.remove();

                            // run the GC every 300 deleted entites
                            if (count % 300 == 0) {
                                rt.gc();
                                available_memory = percentFreeMemory();
                                // Memory is rechecked only every 300 deletions, so a pass removes
                                // at least 300 entries unless the map is smaller. With threshold
                                // 0.20 and 0.25 free after 300 deletions, the pass stops.
                                if (available_memory > thresholdMem) {
                                    break;
                                }
                            }
                        }
                    }
                    LOG.warn("Cleanup cache with threshold " + thresholdMem + " took "
                            + (System.currentTimeMillis() - startTime) + "ms, memory before cleanup was "
                            + startMem + ", memory after cleanup is "
                            + Math.round(available_memory * 100.0) / 100.0);
                }

                try {
                    // Memory is checked every 15 seconds; an interrupted sleep is logged and the
                    // loop continues.
                    Thread.sleep(15000);
                } catch (Exception e) {
                    LOG.error("Exception", e);
                }

                if (LOG.isDebugEnabled()) {
                    LOG.debug("RDSClient Memory Stats [End] >> Max[" + rt.maxMemory() + "], Total[" + rt.totalMemory() + "] and Free[" + rt.freeMemory() + "]");
                }
            }
        }
    }
}
