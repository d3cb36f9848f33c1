/*
 * Answers reference-data queries from a local cache where it can and from a ServerQueryManager
 * otherwise, writing server results back into the cache. initialize creates the cache manager and
 * an EventManager that feeds it updates, unless the rdsclient.cache.disabled property is true.
 * setServerQueryManager must be called before any query reaches the server. executeQuery parses
 * one narrow SQL form, looks the ids up in each named cache and sends only the missing ids to the
 * server. getByKey and queryByKey do the same for key lookups, while executeAsyncQuery and
 * getByMap go straight to the server.
 */
package com.ralbenia.rds.client.queryservice;

import com.ralbenia.rds.client.cache.CacheManager;
import com.ralbenia.rds.client.cache.RDSClientMSCacheManager;
import com.ralbenia.rds.client.event.EventManager;
import com.ralbenia.rds.client.event.RDSEventListener;
import com.ralbenia.rds.client.event.filters.AllMessageFilter;
import com.ralbenia.rds.client.util.QueryValidation;
import com.ralbenia.rds.client.util.StringUtils;
import com.ralbenia.refservices.queryservice.InvalidQueryException;
import com.ralbenia.refservices.queryservice.QueryServiceException;

import zallarex.entities.GFIBaseEntity;
import zallarex.entities.GFITPSCMOAnalyticsEntity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class QueryManager implements QueryManagerInf {
	private static final  Logger   logger         = Logger.getLogger(QueryManager.class.getName());
    private static String RDSCLIENT_CACHE_DISABLED_PROPERTY="rdsclient.cache.disabled";
    /**
     * Column name shared by the parsed query form and the local lookup: executeQueryLocal passes
     * it to execSelect as the key for every listed cache.
     */
    private static String CACHE_KEY = "entity_id";
    /**
     * These three pieces fix the only query shape served locally, matched case-sensitively and
     * with exact spacing: select * from <caches> where entity_id in (<ids>).
     */
    private static String PRESQL = "select * from ";
    private static String MIDSQL = " where " + CACHE_KEY + " in (";
    private static String ENDSQL = ")";

    static{
      // Adds a console appender at INFO only when log4j has no appender yet, so a logging setup
      // made elsewhere is left as it is.
      if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
        BasicConfigurator.configure();
        Logger.getRootLogger().setLevel(Level.INFO);
      }
    }

    public QueryManager() {
      logger.info("Creating QueryManager instance");
    }

    public void initialize() throws Exception{
        // Clients of one environment share this bean; a later client keeps the managers made first.
        if (cacheManager != null) return;
        logger.info("Initializing QueryManager instance");
        // Boolean.valueOf is true only for "true" in any letter case, so any other value, or no
        // property at all, leaves caching on.
        String cacheDisabledS=System.getProperty(RDSCLIENT_CACHE_DISABLED_PROPERTY,"false");
        boolean cacheDisabledF=false;
        try {
            cacheDisabledF=Boolean.valueOf(cacheDisabledS).booleanValue();
        } catch (Exception e) {
        }
        if (!cacheDisabledF){
            logger.info("Local caching is enabled. Initializing local cache");
            cacheManager = new RDSClientMSCacheManager();
            //local cache is being used, so register it for event updates
            eventManager = new EventManager();
            eventManager.initialize();
            // The cache manager is cast to RDSEventListener, so the class created above must
            // implement it. It is read after the assignment above, so this order matters.
            // AllMessageFilter passes every event, so every update reaches the cache.
            eventManager.registerListener((RDSEventListener) getCacheManager(), AllMessageFilter.getInstance());
        }else{
            // With caching disabled, cacheManager stays null, so the guard at the top does not
            // stop later calls from running this branch and logging again.
            logger.info("Local caching is disabled");
            // equalsIgnoreCase is false for a missing property, so this note is logged unless
            // rds.ems is set to false.
            if(!"false".equalsIgnoreCase(System.getProperty("rds.ems"))){
           	 logger.info("EMS updates cannot be enabled as local caching is disabled");
            }
        }
    }
    private EventManager eventManager = null;
    /**
     * Stays null when caching is disabled; every lookup checks it for null before touching the
     * cache.
     */
    private CacheManager cacheManager = null;
    /**
     * Set only through setServerQueryManager. Every server path dereferences it, so it must be set
     * before the first query that misses the cache.
     */
    private ServerQueryManager serverQueryManager = null;

    public EventManager getEventManager() {
        return eventManager;
    }

    public CacheManager getCacheManager() {
		return cacheManager;
	}

	public ServerQueryManager getServerQueryManager() {
        return serverQueryManager;
    }

    public void setServerQueryManager(ServerQueryManager serverQueryManager) {
        this.serverQueryManager = serverQueryManager;
    }

    private Map executeQueryLocal(String query, boolean cacheResult)
        throws QueryServiceException {
        Map results = new HashMap();
        // For select * from AProductCache, AFirmCache where entity_id in ("1","2","3") the name
        // part is "AProductCache, AFirmCache". The id part is everything between MIDSQL and the
        // final character: "1","2","3".
        String cacheNames = query.substring(PRESQL.length(),
                               query.indexOf(MIDSQL)).trim();
        String containsClause = query.substring(query.indexOf(MIDSQL) +
                                               MIDSQL.length(),
                                               query.length() - ENDSQL.length());
        // Splitting on spaces, quotes and commas gives the ids 1, 2 and 3. A value that holds one
        // of those characters would be split too. Duplicate ids collapse in the set.
        StringTokenizer st = new StringTokenizer(containsClause, " \",");
        Set cacheValues = new HashSet();
        Set localIds = new HashSet();
        CacheManager cm = getCacheManager();
        while(st.hasMoreTokens()){
            cacheValues.add(st.nextToken());
        }
        // The cache names split the same way, giving AProductCache and AFirmCache, which are
        // searched in the listed order.
        st = new StringTokenizer(cacheNames, " \",");
        List cacheIds = new ArrayList();
        while(st.hasMoreTokens()){
            cacheIds.add(st.nextToken());
        }
        Iterator cacheTypeIt = cacheIds.iterator();
        // Without a cache manager the loop is skipped, no id is found locally and the whole query
        // goes to the server.
        while(cm != null && cacheTypeIt.hasNext()) {
            Object cacheType = cacheTypeIt.next();
            try{
                long startTime = System.currentTimeMillis();
                // Every id is asked of every listed cache, with entity_id as the key.
                List values = cm.execSelect(cacheType, CACHE_KEY, cacheValues);
                logger.info("Local search took "+(System.currentTimeMillis() - startTime)+" ms for "+(values==null?0:values.size())+" hits");
                if (values != null) {
                    // Stored as a HashSet so that server rows can be merged in below, with rows
                    // that are equal by equals appearing once.
                    results.put(cacheType, new HashSet(values));
                    // An id found in several caches counts once. Ids are compared as strings, so
                    // a local entity id must print exactly as it was written in the query.
                    for (Iterator vit = values.iterator(); vit.hasNext();) {
                        localIds.add(String.valueOf(((GFIBaseEntity) vit.next()).getEntityID()));
                    }
                }
            }catch(Exception ex){
                // A failing cache is logged and skipped. Ids that would have been found only there
                // count as missing and go to the server.
                logger.info("Failure during local cache lookup for entity_type " +cacheType, ex);
            }
        }
        // do we need to go to the server to get some values
        if(localIds.size()<cacheValues.size()){
            // The distinct ids found in any listed cache are compared with the number of distinct
            // ids asked for.
            logger.info("Going to server: localMatches = "+localIds.size()+" cacheValues = "+cacheValues.size());
            // remove values we found locally from the query and send it to the server
            String serverQuery = query;
            if(!localIds.isEmpty()){
                // With ids 1, 2 and 3 and local hits for 1 and 3, only 2 remains for the server.
                cacheValues.removeAll(localIds);
                // create a query with the local values remove
                serverQuery = query.substring(0,query.indexOf("(")+1) +
                              StringUtils.convertSetToString(cacheValues,",",
                        "\"") +")";
                logger.info("serverQuery " +serverQuery);
            }
            // now go to the server and combine the results with the local matches
            Map serverResults = executeQueryServer(serverQuery, cacheResult);
            if (serverResults != null) {
              Iterator sit = serverResults.keySet().iterator();
              while(sit.hasNext()){
                  Object key = sit.next();
                  // Each server value is cast to Collection; a value that is not a collection
                  // throws ClassCastException here.
                  Collection serverColl = (Collection) serverResults.get(key);
                  Collection coll = (Collection)results.get(key);
                  // A cache with no local hits takes the server collection as it is. A cache with
                  // local hits has the server rows added to its HashSet, where duplicates
                  // collapse. Keys match only when the server uses the same cache name as the
                  // query.
                  if(coll==null){
                      results.put(key,serverColl);
                  }else{
                      coll.addAll(serverColl);
                  }
              }
            }
        }else{
            logger.info("Found in local: localMatches = "+localIds.size()+" cacheValues = "+cacheValues.size());
        }
        return results;
    }


    public Map executeQuery(String query, boolean cacheResult)
        throws QueryServiceException {
        validateQuery(query);
        Map results = null;
        // Only the exact local shape goes local, and only when a cache manager exists. For
        // example, a query beginning with SELECT in upper case, or any other form, goes straight
        // to the server. validateQuery runs first, so a query that QueryValidation rejects throws
        // InvalidQueryException before any lookup.
        if(getCacheManager() != null && query!=null && query.startsWith(PRESQL) && query.indexOf(MIDSQL)>-1 && query.endsWith(ENDSQL)){
            results = executeQueryLocal(query, cacheResult);
        } else{
            results = executeQueryServer(query, cacheResult);
        }
        return results;
    }

    private Map executeQueryServer(String query, boolean cacheResult)
        throws QueryServiceException {
      long startTime = System.currentTimeMillis();
      Map results = serverQueryManager.executeQuery(query, cacheResult);
      long endTime = System.currentTimeMillis();
      int count = 0;
      // Hits are counted only while results are being cached, so with cacheResult false the log
      // reports 0 hits. A collection counts its size; any other value counts as one.
      if (cacheResult && results != null && results.size()>0) {
          Iterator it = results.values().iterator();
          while(it.hasNext()) {
              Object obj = it.next();
              if (obj instanceof Collection) {
                Collection coll = (Collection) obj;
                count += coll.size();
                Iterator itEntities = coll.iterator();
                while (itEntities.hasNext()) {
                    Object entity = itEntities.next();
                    // Every GFIBaseEntity in a collection is written to the cache. Unlike getByKey
                    // and queryByKey, no entity type is excluded here.
                    if (entity instanceof GFIBaseEntity && getCacheManager() != null) {
                        getCacheManager().addUpdate((GFIBaseEntity)
                                                    entity, true);
                        if (logger.isDebugEnabled()) {
                            logger.debug("Local Cache Addition [ID: " +
                                         ((GFIBaseEntity) entity).getEntityID() +
                                         "] and [Type:" +
                                         entity.getClass().toString() + "]");
                        }
                    }
                }
              } else {
                  count++;
              }

          }
      }
      logger.info("Server search took " + (endTime-startTime)+" ms for "+count+" hits");
      return results;
    }

    public Object getByKey(Object cacheType, Object cacheKey, Object cacheValue)
        throws QueryServiceException {

        List results = null;
        // The single value is wrapped in a set so that the shared validation and execSelect handle
        // it like a multi-value lookup.
        Set cacheValues = new HashSet();
        cacheValues.add(cacheValue);

        validateQuery("getByKey(Object cacheType, Object cacheKey, Object cacheValue)", cacheType, cacheKey, cacheValues);
        try{
            if (getCacheManager() != null) {
                results = getCacheManager().execSelect(cacheType, cacheKey, cacheValues);
                // One or more local rows is enough to answer without asking the server.
                if (results != null &&
                    results.size() >= cacheValues.size()) {
                    return results;
                }
            }
        }catch(Exception ex){
            // if there is an exception, then just fall back to the server.
        }
        // A null or empty local result is discarded; the answer is built only from the server.
        results = new ArrayList();
        if(logger.isDebugEnabled()){
            logger.debug("Key[" + cacheKey + "] and Value[" + cacheValues + "] will be retrieved from server");
        }
        // Get data from server
        Map srvResults = (Map) serverQueryManager.getByKey(cacheType, cacheKey, cacheValue);
        if(srvResults != null){
            try{
                Iterator itKeys = srvResults.keySet().iterator();
                while(itKeys.hasNext()){
                    Object cacheId = itKeys.next();
                    Object value = srvResults.get(cacheId);
                    if(value != null && value instanceof Collection){
                        Collection coll = (Collection) value;
                        Iterator it = coll.iterator();
                        while(it.hasNext()){
                            Object item = it.next();
                            // add server entities to the local cache
                            if(item instanceof GFIBaseEntity){
                            	// GFITPSCMOAnalyticsEntity rows are returned but never written to
                            	// the cache.
                            	if(getCacheManager() != null && !(item instanceof GFITPSCMOAnalyticsEntity)){
                            		getCacheManager().addUpdate((GFIBaseEntity)item,true);
                                    if(logger.isDebugEnabled()){
                                        logger.debug("Local Cache Addition [ID: " + ((GFIBaseEntity)item).getEntityID() + "] and [Type:" + item.getClass().toString() + "]");
                                    }
                                }
                                results.add(item);
                            }
                            else if(item instanceof Set){
                                results.addAll((Set)item);
                            }
                            else{
                                results.add(item);
                            }
                        }
                    }else if(value instanceof Exception){
                        // An exception sent as the value for one cache id is logged, and that id
                        // adds nothing. Other ids are still read, and values that are neither
                        // collections nor exceptions are ignored.
                        logger.error("Exception returned for cache ID:"+cacheId,(Exception) value);
                    }
                }
            }catch(Exception ex){
                // An error while walking the results is logged, and the rows collected so far are
                // returned.
                logger.error("Exception while server execution of getByKey",ex);
            }
        }

        return results;
    }

    /**
     * Checks run in the order cacheType, cacheKey, values. The first one to fail throws
     * InvalidQueryException naming the method, the argument and its value.
     */
    private void validateQuery(String method, Object cacheType, Object cacheKey, Set cacheValues) throws InvalidQueryException{
        if(!QueryValidation.isValidValue(cacheType)){
            throw new InvalidQueryException(method,"cacheType",cacheType);
        }
        if(!QueryValidation.isValidValue(cacheKey)){
            throw new InvalidQueryException(method,"cacheKey",cacheKey);
        }
        if(!QueryValidation.isValidValueSet(cacheValues)){
            throw new InvalidQueryException(method,"cacheValue",cacheValues);
        }
    }

    private void validateQuery(String query) throws InvalidQueryException{
        if(!QueryValidation.isValidQuery(query)){
            throw new InvalidQueryException(query);
        }
    }

    public Object queryByKey(Object cacheType, Object cacheKey, Set allCacheValues)
            throws QueryServiceException {
        List results = null;
        // Starts as the caller's set and is replaced below by a reduced copy, so the caller's set
        // is never changed.
        Set cacheValues = allCacheValues;
        validateQuery("queryByKey(Object cacheType, Object cacheKey, Set allCacheValues)", cacheType, cacheKey, cacheValues);
        try{
            if (getCacheManager() != null) {
                results = getCacheManager().execSelect(cacheType, cacheKey, cacheValues);
                // Returns the local rows when there are at least as many of them as values asked
                // for.
                if (results != null &&
                    results.size() >= cacheValues.size()) {
                    return results;
                }
                if(results!=null){
                    // remove any keys we have locally. results is used below
                    // to add items as they are read from the server
                    Map methodMap = new HashMap();
                    Set localValues = new HashSet();
                    Iterator rit = results.iterator();
                    while(rit.hasNext()){
                        Object obj = rit.next();
                        Class clazz = obj.getClass();
                        Method m = (Method)methodMap.get(clazz);
                        if(m==null){
                            // For cacheKey CTM_CUSIP the getter is getCTM_CUSIP. It is looked up
                            // once per class and kept in methodMap.
                            String mName = "get"+cacheKey;
                            try {
                                m = clazz.getMethod(mName,null);
                            } catch (Exception ex) {
                                // A class without the getter adds no local values, so the keys of
                                // its rows are asked of the server again.
                                logger.warn("Method "+mName+" not found in class "+clazz);
                                continue;
                            }
                            methodMap.put(clazz,m);
                        }
                        try {
                            Object v = m.invoke(obj, (Object[]) null);
                            if(v!=null){
                                // Local values are compared with the requested ones by equals, so
                                // the getter must return the same type as the caller's values.
                                localValues.add(v);
                            }
                        } catch (Exception ex) {
                            // ignore and continue with the next result
                            continue;
                        }
                    }
                    cacheValues = new HashSet(allCacheValues);
                    // For values C1, C2 and C3 with local rows for C1 and C3, the server is asked
                    // only for C2.
                    cacheValues.removeAll(localValues);
                }
            }
        }catch(Exception ex){
            // if there is an exception, then just fall back to the server.
        }
        // With no cache manager, a null local result or a failed local lookup, results is still
        // null here, so a new list is used and the server gets the full set.
        if(results==null){
            results = new ArrayList();
        }
        if(logger.isDebugEnabled()){
            logger.debug("Key[" + cacheKey + "] and Value[" + cacheValues + "] will be retrieved from server");
            logger.debug("Local results: " +results.size());
        }
        // Server rows are appended to the list that execSelect returned, so that list must accept
        // additions. A failing server call propagates to the caller.
        Map srvResults = (Map) serverQueryManager.queryByKey(cacheType, cacheKey, cacheValues);
        if(srvResults != null){
            try{
                Iterator itKeys = srvResults.keySet().iterator();
                while(itKeys.hasNext()){
                    Object cacheId = itKeys.next();
                    Object value = srvResults.get(cacheId);
                    if(value != null && value instanceof Collection){
                        Collection coll = (Collection) value;
                        Iterator it = coll.iterator();
                        while(it.hasNext()){
                            Object item = it.next();
                            // add server entities to the local cache
                            if(item instanceof GFIBaseEntity){
                            	if(getCacheManager() != null  && !(item instanceof GFITPSCMOAnalyticsEntity)){
                            		getCacheManager().addUpdate( ((GFIBaseEntity)item),true);
                                    if(logger.isDebugEnabled()){
                                        logger.debug("Local Cache Addition [ID: " + ((GFIBaseEntity)item).getEntityID() + "] and [Type:" + item.getClass().toString() + "]");
                                    }
                                }
                                results.add(item);
                            }
                        }
                    } else if(value instanceof Exception){

                        logger.error("Exception returned for cache ID:"+cacheId,(Exception) value);
                    } // do not check if value is null since the cache may be pointing to null

                }
            }catch(Exception ex){
                // An error while walking the results is logged, and the local rows plus any server
                // rows read so far are returned.
                logger.error("Exception while server execution of queryByKey",ex);
            }
        }
        return results;
    }

    public Map executeAsyncQuery(String query)
    throws QueryServiceException{
        // Validated like executeQuery, but it never looks at the local cache and caches nothing.
        validateQuery(query);
        return serverQueryManager.executeAsyncQuery(query);
    }

    public Object getByMap(String cacheId, String methodName, Map paramMap) throws QueryServiceException{
        try{
            // No validation is done. The server map's entry for cacheId is returned as it is. A
            // null map throws NullPointerException, which is wrapped below.
            Map resultMap = serverQueryManager.getByMap(cacheId, methodName, paramMap);
            return resultMap.get(cacheId);
        }catch(Exception e){
            // QueryServiceException and its subclasses, such as InvalidQueryException, pass
            // through unchanged. Any other failure is wrapped with its cause.
            if (e instanceof QueryServiceException) {
                throw (QueryServiceException) e;
              } else {
                throw new QueryServiceException("Error calling getByMap", e);
              }
        }
    }

}
