package com.ralbenia.rds.client.queryservice;

import com.ralbenia.rds.client.cache.CacheManager;
import com.ralbenia.rds.client.event.EventManager;
import com.ralbenia.refservices.queryservice.QueryServiceException;

import java.util.Map;
import java.util.Set;

/**
 * Contract implemented by QueryManager. Results come back as a raw Map or Object, so callers cast
 * them; QueryManager returns a List from getByKey and from queryByKey. executeAsyncQuery returns a
 * Map here, while in ClientQueryService it returns void. executeQuery uses the local cache only
 * for the select * from ... where entity_id in (...) form and sends every other query to the
 * server. getByMap and executeAsyncQuery always go to the server.
 */
public interface QueryManagerInf {
    /**
     * Initializes queryManager. For example, it could start
     * receiving events and updating cache.
     * @throws Exception
     */
    void initialize() throws Exception;

    /**
     * Returns event manager for other classes to be able to register listeners.
     * @return event manager
     */
    EventManager getEventManager();

    /**
     * Returns server query manager for other classes to be able to
     * use ServerQueryManager interface
     * @return server query manager
     */
    ServerQueryManager getServerQueryManager();


    /**
     * Executes SQL-like query and returns a map of query result:
     * key of the map is a cache id; value is Collection, containing objects
     * corresponding to the cache id.
     *
     * @param sql
     * @param cacheObj indicates if the loaded objects should be cached
     * @return A Map of the query results
     * @throws QueryServiceException
     */
    public Map executeQuery(String sql, boolean cacheObj)
        throws QueryServiceException;

    /**
     * Queries results based on the CacheId and a key value of this cache.
     * The result is a List to the cacheObject
     * @param cacheId includes AAcctTradingCache,
     *        AProductCache, AProductScheduleCache, AFirmSettleCache.
     *        ProductInf.CACHE_NAME;
     *        RDSConstants.CTM_MANAGED_ACCT;
     *        RDSConstants.A_ProductSchedule;
     *        RDSConstants.A_FirmSettle;
     * <br>
     * @param param includes AAcctTradingCache_CTM_MNEM,AProductCache_CTM_CUSIP,
     * AProductCache_CTM_IDENTIFIER,BB_TICKER, CUSIP, ISIN, CTM_Identifier,
     * AProductSchedule_CTM_CMS,
     * AFirmSettle_FIRM_ID, AFirmSettle_ENTITY_ID;
     * <br>
     * @param value String: if the type is String, then there is only one value.
     *
     * @return List of GFI objects
     * @throws QueryServiceException
     */
    public Object getByKey(Object cacheId, Object param, Object value)
        throws QueryServiceException;

    /**
     * Calls a method by key for a certain data type.
     *     <p>For example,
     *        results = (List) qManager.getByMap("AProductCache","getByExchangeId", m);
     *    The query constructs the method name by the concatenation of the class name
     *    (without the "GFI") and the method name:
     *    getByExchangeId
     *
     * @param cacheId A list of entity types or a wildcard (*) which
     * is the list of entity types tied to the instrument otherwise
     * the search is unrestricted on entity type.
     * e.g., "AProductCache"
     * @param method method name to be called.
     *     e.g., "getByExchangeId"
     * @param paramMap Parameters keys and values to be matched for
     * the entity types above. These should be paired, e.g., keyword, keyValue.
     * For example, keyword could be "CTM_ExchangeId" and the value
     * could be 3.
     * @return The query result for the given cache id; it can also be an
     * exception, or a String describing error.
     *
     * @throws QueryServiceException
     */
    public Object getByMap(String cacheId, String method, Map paramMap) throws
        QueryServiceException;

    /**
     * Queries all matching rows in cache by a key, from the local cache
     * where available and from the server otherwise.
     *     <p>For example,
     *        results = (List) qManager.queryByKey("AProductCache","CTM_CUSIP", cusipSet);
     *
     * @param cacheType entity type (name of class)
     *                   for example, "AProductCache".
     * @param cacheKey key name, for example, "CTM_CUSIP".
     * @param cacheValue List of objects to be find in the cache
     *                   all of the same class as key value.
     *                   For example, "US0200021014, US7949521032".
     * @return A list of the matching objects.
     * example for params
     *  queryByKey(AProductCache, CTM_CUSIP, cusipList);
     * @throws QueryServiceException
     */

    public Object queryByKey(Object cacheType, Object cacheKey, Set cacheValue) throws
        QueryServiceException;

    /**
     * Asynchronously executes SQL-like query and returns a map of triplet/s:
     *  <ul>
     *  <li> transaction Id </li>
     *  <li> total entries </li>
     *  <li> Message </li>
     * <ul>
     * key of the map is cache ID; value is the list of triplets corresponding to the cache Id
     *
     * @param queryXML
     * @return A Map of the query results.
     * @throws QueryServiceException
     */
    public Map executeAsyncQuery(String queryXML) throws
        QueryServiceException;

    /**
     * Returns null when QueryManager was initialized with rdsclient.cache.disabled set to true, or
     * when initialize has not run. Callers must check for null before using it.
     */
    CacheManager getCacheManager();
}
