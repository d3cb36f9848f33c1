/*
 * Fronts a multi-source cache manager. It creates a cache for each entity type and source system
 * on first use, from local configuration, then stores, looks up, deletes and clears entities and
 * registers listeners through it. addUpdate, execSelect and the listener methods first check the
 * configuration, then use a double-checked static lock to build any missing cache before
 * delegating. When eviction is enabled, writes and reads record "type|id|src" keys in entityTime.
 * A daemon CacheEvictionRunnable deletes entries in that map's order whenever free heap falls
 * below a threshold. processEvent maps insert, update and delete events onto these same methods.
 */
package com.ralbenia.rds.client.cache;

import com.ralbenia.rds.client.event.RDSEventListener;
import com.ralbenia.rds.client.exception.CacheClearFailedException;
import com.ralbenia.rds.client.exception.CacheException;
import com.ralbenia.rds.client.util.LocalCacheUtil;
import com.ralbenia.rds.client.util.RDSClientConstants;
import com.ralbenia.rds.client.util.SpringUtils;
import com.ralbenia.rds.client.util.StringUtils;
import com.ralbenia.refservices.cache.event.CacheEvent;

import zallarex.cache.GFICacheException;
import zallarex.cache.GFICacheListener;
import zallarex.cache.GFIMultiSrcCacheManager;
import zallarex.cache.GFIResultSet;
import zallarex.cache.GetInterface;
import zallarex.entities.GFIBaseEntity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class RDSClientMSCacheManager implements CacheManager, RDSEventListener {

	private static final Logger LOG = Logger.getLogger(RDSClientMSCacheManager.class.getName());

	/**
	 * Backing manager that the other methods delegate to through getMsCacheManager, except clear,
	 * which reads this field directly; setMsCacheManager can replace it after construction.
	 */
	private GFIMultiSrcCacheManager msCacheManager = null;

	/**
	 * Static, so it is shared by every instance; it serializes cache creation so two threads that
	 * both see a missing cache do not both run initializeCache for it.
	 */
	private static final Object lock = new Object();
	/**
	 * Eviction book keyed by mkKey strings with empty-string values; it is null when the policy is
	 * none, so every use is guarded by an evictionPolicy check. The eviction thread holds this
	 * map's monitor while it scans.
	 */
	Map entityTime = null;
	/**
	 * Eviction policy. This determines what order the eviction runnable will
	 * scan the records for eviction. Since the eviction records list is a
	 * linked hash map, the order of the key set is the insertion or access
	 * order of the underlying records. For insertion order, evictionPolicy is
	 * EVICT_INSERT. For access order eviction, evictionPolicy is EVICT_ACCESS.
	 * Note that evictionPolicy can also be EVICT_NONE, in which case no merge or
	 * update to entityTime can occur.
	 */
	private static int evictionPolicy;
	/**
	 * Internal policy codes; EVICT_ACCESS also switches the LinkedHashMap below into access order.
	 */
	private static final int EVICT_NONE = 0;
	private static final int EVICT_INSERT = 1;
	private static final int EVICT_ACCESS = 2;

	/**
	 * Accepted values of the eviction policy system property.
	 */
	public static final String EVICTION_POLICY_NONE = "EvictionPolicyNone";
	public static final String EVICTION_POLICY_INSERTION_ORDER = "EvictionPolicyInsertionOrder";
	public static final String EVICTION_POLICY_ACCESS_ORDER = "EvictionPolicyAccessOrder";

	/**
	 * Use the value of system property named "rdsclient.cache.evictionPolicy"
	 * to determine the eviction policy.
	 */
	static {
		// Read once at class load, so changing the property later has no effect on any instance.
		String evictionPolicyProperty = "rdsclient.cache.evictionPolicy";
		String evictionPolicyAsString;

		evictionPolicyAsString = System.getProperty(evictionPolicyProperty);

		// Matching ignores case, and anything unrecognised, including a missing property (null),
		// falls through to access order; for example an unset property yields EVICT_ACCESS, logged
		// as 2.
		if (EVICTION_POLICY_NONE.equalsIgnoreCase(evictionPolicyAsString)) {
			evictionPolicy = EVICT_NONE;
		} else if (EVICTION_POLICY_INSERTION_ORDER.equalsIgnoreCase(evictionPolicyAsString)) {
			evictionPolicy = EVICT_INSERT;
		} else {
			evictionPolicy = EVICT_ACCESS;
		}

		LOG.info("Eviction policy == " + evictionPolicy);
	}

	/**
	 * Starts a cache eviction thread unless the eviction policy is none.
	 */
	public RDSClientMSCacheManager() throws GFICacheException, ClassNotFoundException {
		
	      
		msCacheManager = new GFIMultiSrcCacheManager();

		if (evictionPolicy != EVICT_NONE)// has eviction for caches
		{
			// The third argument makes the map access-ordered for EVICT_ACCESS, so a get moves a
			// key to the tail; for EVICT_INSERT it keeps insertion order. The synchronized wrapper
			// lets request threads and the eviction thread share it.
			entityTime = Collections.synchronizedMap(new LinkedHashMap<Object, Object>(16 , (float)0.75, evictionPolicy == EVICT_ACCESS));
			Thread t = new Thread(new CacheEvictionRunnable());
			// Daemon so the loop never keeps the JVM alive; each instance starts its own eviction
			// thread over its own entityTime.
			t.setDaemon(true);
			t.start();
		}
	}

	/**
	 * Resolves the entity name for the type, then the class name for that name, and loads the
	 * class to create a single-version cache. It then adds a String column and a secondary index
	 * for each colon-separated field of the entity's subentity index. Callers hold lock and have
	 * checked that the cache is absent; exceptions propagate to them.
	 */
	private void initializeCache(int entityType, String srcSys) throws GFICacheException, ClassNotFoundException {

		Object supportedEntityName = LocalCacheUtil.getEntityTypeToEntityNameMap().get(String.valueOf(entityType));

		Class thisClass = Class.forName((String) LocalCacheUtil.getEntityNameToEntityClassMap()
				.get(supportedEntityName));

		getMsCacheManager().newCache(entityType,thisClass, GFIMultiSrcCacheManager.SINGLE_VERSION, srcSys);

		// Rebuilt from properties on every initialization; whether it ends up empty decides which
		// column getter is used for all fields of this cache.
		Map entityToMethod = new HashMap();
		populateEntityToMethod(entityToMethod);

		StringTokenizer stOfSubentityIndex = new StringTokenizer((String) LocalCacheUtil
				.getEntityNameToEntitySubentityIndexMap().get(supportedEntityName), ":");
		while (stOfSubentityIndex.hasMoreTokens()) {
			// entity field on which subentity needs to be queried
			String field = stOfSubentityIndex.nextToken();
			// With any mapping present, the column getter is a dynamic GetInterface proxy whose
			// IndexInvocationHandler gets the mapping and the field; with none, a
			// GFISubEntityIndexHelper for the field is used. For example "issuer:currency" yields
			// two String columns, issuer and currency, each made a secondary index.
			if (entityToMethod.size() > 0) {
				getMsCacheManager().addColumn(
						entityType,
						field,
						String.class,
						(GetInterface) Proxy.newProxyInstance(
								GetInterface.class.getClassLoader(),
								new Class[]{GetInterface.class},
								new IndexInvocationHandler(entityToMethod, field)),srcSys);
			} else {
				getMsCacheManager().addColumn(
						entityType,
						field,
						String.class,new GFISubEntityIndexHelper(field),srcSys);
			}
			// Runs after addColumn because the index refers to the column just added.
			getMsCacheManager().setSecondaryIndex(entityType, field,srcSys);
		}
	}

	/**
	 * @return Returns the msCacheManager.
	 */
	public GFIMultiSrcCacheManager getMsCacheManager() {
		return msCacheManager;
	}

	/**
	 * 
	 * @param msCacheManager -
	 *            The Global Filter Multisource CacheManager reference.
	 */
	public void setMsCacheManager(GFIMultiSrcCacheManager msCacheManager) {
		this.msCacheManager = msCacheManager;
	}

	public static void main(String[] args) {

	}

	/**
	 * Example: source "SYS", type 5, id 42 gives "5|42|SYS". The eviction thread splits this back
	 * on the first and last '|'.
	 */
	private String mkKey(String srcSys, int entityType, int entityID) {
		return entityType + "|" + entityID + "|" + srcSys;
	}

	/**
	 * Returns true only when the type has an entity name and at least one of the type's supported
	 * cache names also appears in the source system's cache-name list; for example type 5 with
	 * caches [A, B] and source caches [B] gives true. A missing list on either side gives false.
	 */
	public boolean cacheConfigured(int entityType, String srcSys) {

		Object supportedEntityName = LocalCacheUtil.getEntityTypeToEntityNameMap().get(String.valueOf(entityType));
		
		if (supportedEntityName == null) {
			return false;
		}

		boolean found = false;

		// get the cacheNames set (subtrees) associated with the entityType
		ArrayList supportedCacheNames = (ArrayList)LocalCacheUtil.getSupportedCacheNamesMap().get(String.valueOf(entityType));
		
		// String.valueOf turns a null srcSys into the key "null".
		ArrayList cacheNamesMap=(ArrayList)LocalCacheUtil.getSrcSystemToCacheNameMap().get(String.valueOf(srcSys));

		String cacheName = "";
		if (supportedCacheNames != null) {
			for (Iterator cacheNameIterator = supportedCacheNames.iterator(); cacheNameIterator.hasNext();) {
				cacheName = (String) cacheNameIterator.next();
				if (cacheNamesMap!=null && cacheNamesMap.contains(cacheName)){
					if (LOG.isDebugEnabled()) {
						LOG.debug("Cache in config service" +cacheName);
					}
					found = true;
					break;
				}
			}
		}

		return found;
	}

	/**
	 * Drops entities whose type and source are not configured. Otherwise it makes sure the cache
	 * exists, stores the entity and records its key for eviction.
	 */
	public void addUpdate(GFIBaseEntity e, boolean notify) {

		boolean isCacheConfigured = cacheConfigured(e.getEntityType(), e.getEntitySourceSystem());

		if (isCacheConfigured == false) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Cache not configured in config service :: Not adding to local cache");
			}
			return;
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug("MSCacheManager >> AddUpdate STARTING for Entity[" + e.getEntityID() 
					+ "] with Notify[" + notify + "]");
		}

		// Double-checked: the unsynchronized test skips locking on the common path, and the second
		// test inside the lock stops a creation race.
		if (getMsCacheManager().cacheExists(e.getEntityType(), e.getEntitySourceSystem()) == false) {
			synchronized (lock) {
				if (getMsCacheManager().cacheExists(e.getEntityType(), e.getEntitySourceSystem()) == false) {
					try {
						initializeCache(e.getEntityType(), e.getEntitySourceSystem());
					} catch (Exception ex) {
						// A failed initialization is only logged; the delegated addUpdate below
						// still runs.
						LOG.error("Exception while initializing cache", ex);
					}
				}
			}
		}

		getMsCacheManager().addUpdate(e, notify);

		if (evictionPolicy != EVICT_NONE) {
			// In an access-ordered map this put moves an existing key to the tail. In insertion
			// order, re-putting an existing key keeps its original position.
			entityTime.put(mkKey(e.getEntitySourceSystem(), e.getEntityType(), e.getEntityID()), "");
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug("CacheManager >> AddUpdate COMPLETED for Entity[" + e.getEntityID() + "] with Notify[" + notify
					+ "]");
		}
	}

	/**
	 * Update eviction book if eviction policy requires access ordering.
	 */
	private void updateEntityTime(int entityType, int entityID, String srcSys) {
		// Only an access-ordered map changes order on get, so the other policies skip the lookup.
		if (evictionPolicy != EVICT_ACCESS) {
			return;
		}

		// a lookup moves the entry to the end of the access-ordered map
		entityTime.get(mkKey(srcSys, entityType, entityID));
	}

	/**
	 * Looks up entities across every local cache configured for cacheType; cacheIds maps cache id
	 * to source system. An empty or unknown type throws. Missing caches are created as in
	 * addUpdate, and each hit refreshes its eviction position.
	 */
	public List execSelect(Object cacheType, Object cacheKey, Set cacheValues) throws CacheException {

		long startTime = System.currentTimeMillis();

		if (LOG.isDebugEnabled()) {
			LOG.debug("CacheManager >> RDS ExecSelect STARTING for CacheType[" + cacheType + "], Key[" 
					+ cacheKey + "], Value[" + cacheValues + "]");
		}

		List results = new ArrayList();

		Map cacheIds = LocalCacheUtil.getLocalCacheIDs(cacheType.toString());

		if (cacheIds == null || cacheIds.size() == 0) {
			throw new CacheException("CacheType[" + cacheType + "] parameter is not valid for local queries");
		}
		else {
			for (Iterator it = cacheIds.keySet().iterator(); it.hasNext();) {
				Object o = it.next();
				int cache = -1;
				String srcSys = cacheIds.get(o).toString();

				// Sources marked disabled, empty or invalid are skipped entirely, with no cache
				// creation and no lookup.
				if (srcSys.equals("disable") || srcSys.equals("") || srcSys.equals("invalid")) {
					continue;
				}

				// A parse or initialization failure is only logged; the loop still goes on to the
				// lookup for this entry.
				try {
					cache = Integer.parseInt(o.toString());

					if (!getMsCacheManager().cacheExists(cache, srcSys)) {
						synchronized (lock) {
							if (!getMsCacheManager().cacheExists(cache, srcSys)) {
								initializeCache(cache, srcSys);
							}
						}
					}
				} catch (Exception ex) {
					LOG.error("Exception while initializing cache", ex);
				}

				if ("entity_id".equals(cacheKey)) {
					for (Iterator vid = cacheValues.iterator(); vid.hasNext();) {
						Object v = vid.next();
						try {
							// Values that are not integers are skipped by the empty catch below;
							// for example {"42", "x"} looks up only id 42.
							int entityID = Integer.parseInt(v.toString());
							GFIBaseEntity be = getMsCacheManager().getLatestVersion(cache, entityID, srcSys);
							if (be != null) {
								results.add(be);
								updateEntityTime(be.getEntityType(), be.getEntityID(), srcSys);
								if (LOG.isDebugEnabled()) {
									LOG.debug("Result[" + be.getEntityID() + "] added for EntityClass["
											+ cacheIds.get(o) + "] to resultset from local GFICache");
								}
							}
						} catch (NumberFormatException ex) {
						}
					}
				} else {
					// Placeholders are filled in order CACHE, KEY, then VALUE. For example cache
					// id 7, key "name" and values a, b give a query on table 7 with name IN the
					// converted list. VALUE uses literal replace, so characters in the values are
					// not read as replacement syntax.
					String valuesString = StringUtils.convertSetToString(cacheValues, ",", "\"");
					//create a generic query for all type of  queries except for entityID
					String selectStmt = "select * from CACHE WHERE KEY IN (VALUE)";
					selectStmt = selectStmt.replaceAll("CACHE", o.toString());
					selectStmt = selectStmt.replaceAll("KEY", String.valueOf(cacheKey));
					selectStmt = selectStmt.replace("VALUE", valuesString);

					if (LOG.isDebugEnabled()) {
						LOG.debug("CacheManager >> RDS ExecSelect Query[" + selectStmt + "]");
					}
					try {
						// Any Throwable here becomes a CacheException, so the whole select fails
						// and results gathered from earlier caches are not returned.
						GFIResultSet gfiRs = getMsCacheManager().getCacheMgr(srcSys).execSelect(selectStmt);
						while (gfiRs.next()) {
							GFIBaseEntity be = gfiRs.getStar();
							results.add(be);
							updateEntityTime(be.getEntityType(), be.getEntityID(), srcSys);
							if (LOG.isDebugEnabled()) {
								LOG.debug("Result[" + be.getEntityID() + "] added for EntityClass["
										+ cacheIds.get(o) + "] to resultset from local GFICache");
							}
						}
					} catch (Throwable t) {
						throw new CacheException("CacheManager >> RDS ExecSelect failed for Query[" + selectStmt + "]", t);
					}
				}
			}
		}

		long endTime = System.currentTimeMillis();
		if (LOG.isDebugEnabled()) {
			LOG.debug("CacheManager >> RDS ExecSelect COMPLETING in " + (endTime - startTime) 
					+ " milliseconds for Results[" + results.size() + "] CacheType[" + cacheType 
					+ "], Key[" + cacheKey + "], Value[" + cacheValues + "]");
		}
		return results;
	}

	private boolean isGFIBaseEntity( Object o ) {
		// instanceof is false for null, so a null value is treated as not an entity.
		if( o instanceof GFIBaseEntity ) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * The new value must be a GFIBaseEntity or null; any other type ends processing. Inserts go
	 * through addUpdate unconditionally, updates only refresh entities already cached locally, and
	 * deletes use the old value. Failures in insert and update are caught and reported.
	 */
	public void processEvent(CacheEvent event) {
		LOG.debug("processEvent(CacheEvent event) start.");

		GFIBaseEntity newValue = null;
		GFIBaseEntity oldValue = null;
		int entity_id = 0;

		if( isGFIBaseEntity( event.getNewValue()) ) {
			newValue = (GFIBaseEntity) event.getNewValue();
			entity_id = newValue.getEntityID();
		}
		else {
			if( event.getNewValue() != null ) {		
				LOG.info("Only support GFIBaseEntity");
				return;
			}
		}

		if( isGFIBaseEntity( event.getOldValue()) ) {
			oldValue = (GFIBaseEntity) event.getOldValue();
		}

		switch( event.getType()) {
		case RDSClientConstants.INSERTED:
			LOG.debug("processEvent(): INSERTED event received.");
			try {
				addUpdate(newValue, true);
			} catch (Throwable t ) {
				LOG.error("processEvent(): FAILED to insert entity[" + entity_id + "]", t );
			}
			break;	
		case RDSClientConstants.UPDATED:
			LOG.debug("processEvent(): UPDATED event received.");
			// Updates for entities not currently held locally are ignored rather than added, so
			// eviction or a clear is not undone by update traffic.
			if( !entityExists( newValue )) {
				LOG.info("Not in local cache, ignore entity[" + entity_id + "]");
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
			// Unlike the other branches, this call is not wrapped, so an exception from delete
			// reaches the caller.
			delete(oldValue,true);
			break;
		default:
		}

		LOG.debug("processEvent(CacheEvent event) finished");
	}

	/**
	 * Removes the entity from the backing cache only when that cache exists, but always drops its
	 * eviction key when eviction is enabled.
	 */
	public void delete(GFIBaseEntity e, boolean notify) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("CacheManager >> Delete STARTING for Entity[" + e.getEntityID() + "] with Notify["
					+ notify + "]");
		}

		if (getMsCacheManager().cacheExists(e.getEntityType(), e.getEntitySourceSystem())) {
			getMsCacheManager().delete(e, notify);
		}

		if (evictionPolicy != EVICT_NONE) {
			entityTime.remove(mkKey(e.getEntitySourceSystem(), e.getEntityType(), e.getEntityID()));
		}
		LOG.info("CacheManager >> Delete COMPLETED for Entity[" + e.getEntityID() 
				+ "] with Notify[" + notify + "]");
	}

	/**
	 * True only when the cache exists and holds a latest version for the entity's id.
	 */
	private boolean entityExists(GFIBaseEntity entity) {
		if (getMsCacheManager().cacheExists(entity.getEntityType(), entity.getEntitySourceSystem()) 
				&& getMsCacheManager().getLatestVersion(entity.getEntityType(), entity.getEntityID(), entity.getEntitySourceSystem()) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Deletes by type, id and source for the eviction thread. It leaves entityTime untouched; the
	 * caller removes the key through its iterator.
	 */
	private void callSuperDelete(String srcSys, int entityType, int entityID) {
		// delete the entity by allowing the call to propagate up
		getMsCacheManager().delete(entityType, entityID, false, srcSys);
	}

	/**
	 * Same iteration and lazy creation as execSelect, then registers the listener on each cache.
	 * The first failure throws, leaving listeners already added in place.
	 */
	public void addCacheListener(String cacheType, GFICacheListener cacheListener) throws CacheException {

		Map cacheIds = LocalCacheUtil.getLocalCacheIDs(cacheType);

		if (cacheIds == null || cacheIds.size() == 0) {
			throw new CacheException("CacheType[" + cacheType + "] parameter is not valid for local cache");
		}
		else {
			for (Iterator it = cacheIds.keySet().iterator(); it.hasNext();) {
				Object o = it.next();
				int cache = -1;
				String srcSys = cacheIds.get(o).toString();

				if (srcSys.equals("disable") || srcSys.equals("") || srcSys.equals("invalid")) {
					continue;
				}

				try {
					cache = Integer.parseInt(o.toString());
					if (!getMsCacheManager().cacheExists(cache, srcSys)) {
						synchronized (lock) {
							if (!getMsCacheManager().cacheExists(cache, srcSys)) {
								initializeCache(cache, srcSys);
							}
						}
					}
					getMsCacheManager().addListener(cache, cacheListener, srcSys);
				} catch (Exception ex) {
					LOG.error("Exception while initializing cache listener", ex);
					throw new CacheException("Exception while initializing cache listener");
				}
			}
		}
	}

	/**
	 * Does not create caches: sources whose cache does not exist are skipped, since there is no
	 * listener to remove.
	 */
	public void removeCacheListener(String cacheType, GFICacheListener cacheListener) throws CacheException {

		Map cacheIds = LocalCacheUtil.getLocalCacheIDs(cacheType);

		if (cacheIds == null || cacheIds.size() == 0) {
			throw new CacheException("CacheType[" + cacheType + "] parameter is not valid for local cache");
		} else {
			for (Iterator it = cacheIds.keySet().iterator(); it.hasNext();) {
				Object o = it.next();
				int cache = -1;
				String srcSys = cacheIds.get(o).toString();

				if (srcSys.equals("disable") || srcSys.equals("") || srcSys.equals("invalid")) {
					continue;
				}

				try {
					cache = Integer.parseInt(o.toString());
					if (!getMsCacheManager().cacheExists(cache, srcSys)) {
						continue;
					}
					getMsCacheManager().removeListener(cache, cacheListener, srcSys);
				} catch (Exception ex) {
					LOG.error("Exception while trying to remove cache listener", ex);
					throw new CacheException("Exception while trying to remove cache listener");
				}
			}
		}

	}

	public void clearCache(int entityType, String srcSys) throws CacheClearFailedException{
		try {
			clear(entityType, srcSys);
		} catch (Exception e) {
			throw new CacheClearFailedException("Can not clear local cache", e.fillInStackTrace());						
		}
	}

	/**
	 * Clears every combination of distinct source system and entity type; for example 2 systems
	 * and 3 types give 6 clear calls, and combinations without a cache are skipped. A non-numeric
	 * type key throws NumberFormatException, which is wrapped like any other failure.
	 */
	public void clearCaches() throws CacheClearFailedException{
		Set srcSyss = new HashSet();
		Set entityTypes = new HashSet();
		Iterator it = LocalCacheUtil.getCacheNameToSrcSystemMap().values().iterator();
		while (it.hasNext()) {
			srcSyss.add(it.next());
		}
		it = LocalCacheUtil.getEntityTypeToEntityNameMap().keySet().iterator();
		while (it.hasNext()) {
			entityTypes.add(it.next());
		}

		try {
			for (Iterator iter = srcSyss.iterator(); iter.hasNext();) {
				String srcSys = iter.next().toString();
				for (Iterator iterator = entityTypes.iterator(); iterator.hasNext();) {
					int entityType = new Integer(iterator.next().toString()).intValue();
					clear(entityType, srcSys);
				}
			}
		} catch (Exception e) {
			throw new CacheClearFailedException("Can not clear local cache", e.fillInStackTrace());						
		}
	}

	/**
	 * No-op when the cache does not exist. Keys for the cleared entities are not removed from
	 * entityTime here.
	 */
	private void clear(int entityType, String srcSys) {
		if (msCacheManager.cacheExists(entityType, srcSys)) {
			msCacheManager.clear(entityType, false, srcSys);
			LOG.debug("srcSys: " + srcSys + " entityType: " + entityType + " has been cleared.");
		}
	}

	/**
	 * @param entityToMethod
	 */
	private void populateEntityToMethod(Map entityToMethod) {
		// Merges every property whose key starts with this prefix. Each value is '|'-separated
		// "key:method" pairs, for example "Bond:getIssuer|Swap:getLeg" gives two entries. A later
		// duplicate key overwrites an earlier one.
		String eToM = "localcache.index.entityToMethod";
		if (entityToMethod != null) {
			Map allProps = SpringUtils.getQueryManager().getServerQueryManager().getPropertyCacheImpl()
					.getAllProperties();
			Iterator iter = allProps.keySet().iterator();
			while (iter.hasNext()) {
				Object k = iter.next();
				if (k instanceof String && ((String) k).startsWith(eToM)) {
					StringTokenizer stNM = new StringTokenizer((String) allProps.get(k), "|");
					while (stNM.hasMoreTokens()) {
						String kv = stNM.nextToken();
						// The -1 limit keeps a trailing empty part, so "Bond:" still yields two
						// parts and maps Bond to an empty string; "a:b:c" yields three and is
						// skipped.
						String[] kvArray = kv.split(":", -1);
						if (kvArray != null && kvArray.length == 2)// there is "key:" case
							entityToMethod.put(kvArray[0], kvArray[1]);
					}
				}
			}
		}
	}

	/**
	 * Background loop that deletes cached entities in entityTime order until enough heap is free,
	 * checking every 15 seconds.
	 */
	public class CacheEvictionRunnable implements Runnable {
		/**
		 * Minimum fraction of the maximum heap that should stay free; eviction starts when free
		 * memory drops below it.
		 */
		private final double thresholdMem;

		public CacheEvictionRunnable() {
			String thresholdProperty = "rdsclient.cache.evictionThreshold";
			String threshold = System.getProperty(thresholdProperty);
			// Defaults to 0.2. "0.3" gives 0.3 and "30" gives 0.3. Values of 0, 1, 100 or more, or
			// non-numeric text, throw a RuntimeException, which makes the manager's constructor
			// fail.
			if (threshold == null) {
				thresholdMem = 0.2;
			} else {
				try {
					double t = Double.parseDouble(threshold);

					// threshold is between 0 and 1
					if (t > 0.0 && t < 1.0) {
						thresholdMem = t;
					} else if (t > 1.0 && t < 100.0) {
						// threshold is between 0 and 100
						thresholdMem = t / 100.0;
					} else {
						throw (new NumberFormatException());
					}
				} catch (NumberFormatException ex) {
					throw (new RuntimeException("Invalid percentage value " + threshold + " for memory threshold property " + thresholdProperty));
				}
			}
		}

		public double percentFreeMemory() {
			Runtime rt = Runtime.getRuntime();
			// Counts heap not yet allocated (max − total) plus free space inside the allocated
			// heap. For example max 1000, total 600 and free 100 give (1000 − 600 + 100) / 1000 =
			// 0.5.
			return ((double) (rt.maxMemory() - rt.totalMemory() + rt.freeMemory()) / (double) rt.maxMemory());
		}

		public void run() {
			Runtime rt = Runtime.getRuntime();
			while (true) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("RDSClient Memory Stats [Start] >> Max[" + rt.maxMemory() + "], Total[" 
							+ rt.totalMemory() + "] and Free[" + rt.freeMemory() + "]");
				}
				double available_memory = percentFreeMemory();
				if (available_memory < thresholdMem) {
					long startTime = System.currentTimeMillis();
					// Rounded to two decimals only for the log message below.
					double startMem = Math.round(available_memory * 100) / 100.0;
					// Iterating the key set of a synchronized map requires holding its monitor;
					// this also blocks addUpdate, delete and access updates until the scan ends.
					synchronized (entityTime) {
						int count = 0;
						// Starts at the head, which is the oldest inserted or least recently
						// accessed key, depending on the policy.
						for (Iterator it = entityTime.keySet().iterator(); it.hasNext();) {
							String key = (String) it.next();
							// Splits the key on its first and last '|'; a key whose type or id
							// does not parse is left in the map and skipped.
							int firstIndex = key.indexOf("|");
							int lastIndex = key.lastIndexOf("|");
							int entityType = 0;
							int entityID = 0;
							String srcSys = "";
							try {
								entityType = Integer.parseInt(key.substring(0, firstIndex));
							} catch (NumberFormatException ex) {
								continue;
							}
							try {
								entityID = Integer.parseInt(key.substring(firstIndex + 1, lastIndex));
							} catch (NumberFormatException ex) {
								continue;
							}
							try {
								srcSys = (key.substring(lastIndex + 1));
							} catch (Exception e) {
								continue;
							}
							count++;
							// Deletes from the backing cache first, then removes the key through
							// the iterator, which is the only removal allowed during iteration.
							callSuperDelete(srcSys, entityType, entityID);
							it.remove();

							// garbage collect after every 300 deletes and
							// break
							// if memory is ok
							if (count % 300 == 0) {
								rt.gc();
								available_memory = percentFreeMemory();
								if (available_memory > thresholdMem) {
									break;
								}
							}
						}
					}
					LOG.warn("Cleanup cache with threshold " + thresholdMem + " took " + (System.currentTimeMillis() - startTime) + "ms, memory before cleanup was "
							+ (startMem) + ", memory after cleanup is " + (Math.round(available_memory * 100) / 100.0));
				}
				// sleep for 15 sec and check again if there is a need for
				// eviction
				try {
					// An interrupt is logged and the loop simply continues, so the thread never
					// ends.
					Thread.sleep(15000);
				} catch (Exception e) {
					LOG.error("Exception", e);
				}
				if (LOG.isDebugEnabled()) {
					LOG.debug("RDSClient Memory Stats [End] >> Max[" + rt.maxMemory() + "], Total[" 
							+ rt.totalMemory() + "] and Free[" + rt.freeMemory() + "]");
				}
			}
		}

	}
}
