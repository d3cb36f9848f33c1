/*
 * Serves client, product and account lookups by handing each one to a query manager that
 * SpringUtils supplies during construction; construction also initializes the local cache utility.
 * Most public methods wrap a single queryManager call (getByKey, queryByKey, executeQuery,
 * executeAsyncQuery or getByMap) and time it with the wall clock, logging the result through
 * TimePrinter, often from a finally block so early returns are timed too. Methods that take a
 * caller value substitute it into a double-quoted placeholder after queryLiteralValue rejects
 * embedded quotes, then flatten the result maps into lists. Listener and cache calls go to the
 * query manager's event or cache manager, and only log a warning when that manager is absent. A
 * separate group of helpers keeps one current entry per schedule type from a product schedule
 * entity.
 */
package com.ralbenia.rds.client.queryservice;

import com.ralbenia.rds.client.cache.CacheManager;
import com.ralbenia.rds.client.event.AsynEventListener;
import com.ralbenia.rds.client.event.RDSEventListener;
import com.ralbenia.rds.client.event.filters.MessageFilter;
import com.ralbenia.rds.client.exception.CacheClearFailedException;
import com.ralbenia.rds.client.exception.CacheException;
import com.ralbenia.rds.client.exception.RDSClientInitializationException;
import com.ralbenia.rds.client.exception.RDSNoResultException;
import com.ralbenia.rds.client.util.LocalCacheUtil;
import com.ralbenia.rds.client.util.RdsQueryResultSet;
import com.ralbenia.rds.client.util.SpringUtils;
import com.ralbenia.rds.client.util.TimePrinter;
import com.ralbenia.refservices.common.ClientSecurityData;
import com.ralbenia.refservices.queryservice.QueryServiceException;

import zallarex.cache.GFICacheListener;
import zallarex.entities.GFIProdSchdSubEntity;
import zallarex.entities.GFIRDSAccountEntity;
import zallarex.entities.GFIRDSProductScheduleEntity;
import zallarex.entities.GFISubEntityList;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

public class RDSClientQueryServiceImpl implements ClientQueryService,
        ProductQueryService, AccountQueryService {

    private static final Logger logger = Logger.getLogger(RDSClientQueryServiceImpl.class.getName());
    /**
     * Assigned only in initializeQueryManager. If SpringUtils returns null, initialize() throws
     * inside that try and the constructor fails, so every constructed instance holds a non-null
     * query manager.
     */
    private QueryManagerInf queryManager = null;

    /**
     * The query manager is set up before LocalCacheUtil, so a failure there stops construction
     * before the local cache is touched. Every failure is rewrapped as
     * RDSClientInitializationException, including one that is already of that type.
     */
    protected RDSClientQueryServiceImpl()
            throws RDSClientInitializationException {
        RDSClientQueryServiceImpl.logger.info("Creating NEW RDSClientQuery Impl");
        try {
            initializeQueryManager();
            
            LocalCacheUtil.initialize();
        } catch (Exception e) {
            RDSClientQueryServiceImpl.logger.error("Exception while creating NEW RDSClient instance", e);
            throw new RDSClientInitializationException(e.getMessage(), e);
        }
    }

    /**
     * Fetches the manager from SpringUtils and initializes it before the field is used by any
     * lookup. Any exception, including a NullPointerException from a null manager, becomes
     * RDSClientInitializationException with the original as cause.
     */
    private void initializeQueryManager()
            throws RDSClientInitializationException {

        try {
            queryManager = SpringUtils.getQueryManager();
            queryManager.initialize();
        } catch (Exception e) {
            String msg = e.getMessage();
            throw new RDSClientInitializationException(msg, e);
        }
    }

    /**
     * Measures only the delegate call, in milliseconds. If the call throws, nothing is logged,
     * because the timing sits outside any finally block.
     */
    public Map executeQuery(String query, boolean cacheResult)
            throws QueryServiceException {
        long s_sqt = System.currentTimeMillis();
        Map result = queryManager.executeQuery(query, cacheResult);
        long e_sqt = System.currentTimeMillis();

        TimePrinter.info(RDSClientQueryServiceImpl.logger, new StringBuffer().append("[TS:executeQuery]: END-END: ").append(e_sqt - s_sqt).append(" ms").toString());
        return result;
    }

    /**
     * Passes all three arguments straight through, so the shape of the returned object depends
     * entirely on the query manager.
     */
    public Object getByKey(Object cacheType, Object cacheKey, Object cacheValue)
            throws QueryServiceException {
        long s_sqt = System.currentTimeMillis();
        Object result = queryManager.getByKey(cacheType, cacheKey, cacheValue);
        long e_sqt = System.currentTimeMillis();

        TimePrinter.info(RDSClientQueryServiceImpl.logger, new StringBuffer().append("[TS:getByKey]: END-END: ").append(e_sqt - s_sqt).append(" ms").toString());
        return result;
    }

    /**
     * Like getByKey, but looks up a set of values at once. getProductList reaches the manager
     * through this method, so those calls log two timing lines.
     */
    public Object queryByKey(Object cacheType, Object cacheKey,
            Set cacheValues)
            throws QueryServiceException {
        long s_sqt = System.currentTimeMillis();
        Object result = queryManager.queryByKey(cacheType, cacheKey, cacheValues);
        long e_sqt = System.currentTimeMillis();

        TimePrinter.info(RDSClientQueryServiceImpl.logger, new StringBuffer().append("[TS:queryByKey]: END-END: ").append(e_sqt - s_sqt).append(" ms").toString());
        return result;
    }

    /**
     * The Map that the query manager returns here is discarded; executeQueryAllResults and
     * getProductByDealID call the manager directly to keep it.
     */
    public void executeAsyncQuery(String query)
            throws QueryServiceException {
        long s_sqt = System.currentTimeMillis();
        queryManager.executeAsyncQuery(query);
        long e_sqt = System.currentTimeMillis();
        TimePrinter.info(RDSClientQueryServiceImpl.logger, new StringBuffer().append("[TS:executeAsyncQuery]: END-END: ").append(e_sqt - s_sqt).append(" ms").toString());
    }

    /**
     * A null listener is rejected even when no event manager exists. When the manager is absent
     * the call only logs a warning and returns normally, so callers get no error.
     */
    public void registerListener(RDSEventListener listener, MessageFilter filter) {

        if (listener == null) {
            throw new IllegalArgumentException("Listener can not be NULL");
        }
        if (queryManager.getEventManager() != null) {
            queryManager.getEventManager().registerListener(listener, filter);
        } else {
            RDSClientQueryServiceImpl.logger.warn("Skipping registration of listener as eventManager is NULL. This can happen when local caching is disabled");
        }

    }

    /**
     * Has the same contract as registration: IllegalArgumentException for null, and a silent
     * warning when no event manager exists.
     */
    public void removeListener(RDSEventListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener can not be NULL");
        }
        if (queryManager.getEventManager() != null) {
            queryManager.getEventManager().removeListener(listener);
        } else {
            RDSClientQueryServiceImpl.logger.warn("Skipping removal of listener as eventManager is NULL. This can happen when local caching is disabled");
        }
    }

    /**
     * This overload registers an asynchronous listener without a filter. The rules are the same as
     * for the filtered overload.
     */
    public void registerListener(AsynEventListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener can not be NULL");
        }
        if (queryManager.getEventManager() != null) {
            queryManager.getEventManager().registerListener(listener);
        } else {
            RDSClientQueryServiceImpl.logger.warn("Skipping registration of listener as eventManager is NULL. This can happen when local caching is disabled");
        }
    }

    /**
     * Unlike the event-listener methods, this one does no null check on cacheListener. A missing
     * cache manager only produces a warning, while CacheException from the manager propagates.
     */
    public void registerCacheEventListener(String cacheName,
            GFICacheListener cacheListener)
            throws CacheException {

        if (queryManager.getCacheManager() != null) {
            queryManager.getCacheManager().addCacheListener(cacheName, cacheListener);
        } else {
            RDSClientQueryServiceImpl.logger.warn("Fail to register cache listener for the local cache has been disabled");
        }
    }

    /**
     * Removal mirrors registration. It is a logged no-op when there is no cache manager.
     */
    public void removeCacheEventListener(String cacheName,
            GFICacheListener cacheListener)
            throws CacheException {
        if (queryManager.getCacheManager() != null) {
            queryManager.getCacheManager().removeCacheListener(cacheName, cacheListener);
        } else {
            RDSClientQueryServiceImpl.logger.warn("Fail to remove cache listener for the local cache has been disabled");
        }
    }

    /*
     * Retrieves products via CUSIP
     */

    public List getProductViaCUSIP(String cusipVal) {
        // Looks up by the "CUSP" identifier in the "*Products" cache type. A null result or any
        // failure comes back as null, following getProductViaIdentifier.
        long s_sqt = System.currentTimeMillis();
        List result = getProductViaIdentifier("*Products", "CUSP", cusipVal);
        long e_sqt = System.currentTimeMillis();

        TimePrinter.info(RDSClientQueryServiceImpl.logger, new StringBuffer().append("[TS:getProductViaCUSIP]: END-END: ").append(e_sqt - s_sqt).append(" ms, cusip=[").append(cusipVal).append("]").toString());
        return result;
    }

    /**
     * The caller chooses the cache type. getProductByDealID uses this overload with "CMOProducts"
     * so each found key is resolved in that cache.
     */
    public List getProductViaCUSIP(Object cacheType, String cusipVal) {
        long s_sqt = System.currentTimeMillis();
        List result = getProductViaIdentifier(cacheType, "CUSP", cusipVal);
        long e_sqt = System.currentTimeMillis();

        TimePrinter.info(RDSClientQueryServiceImpl.logger, new StringBuffer().append("[TS:getProductViaCUSIP]: END-END: ").append(e_sqt - s_sqt).append(" ms, cusip=[").append(cusipVal).append("]").toString());
        return result;
    }

    /**
     * Get products with provided identifier type and value.
     *
     * @param identifierType Identifier type
     * @param identifierVal Identifier value
     *
     * @return List<product>
     */

    public List getProductViaIdentifier(String identifierType,
            String identifierVal) {
        long s_sqt = System.currentTimeMillis();
        // Defaults the cache type to "*Products". Timing is logged both here and in the
        // three-argument overload.
        List result = getProductViaIdentifier("*Products", identifierType, identifierVal);
        long e_sqt = System.currentTimeMillis();

        TimePrinter.info(RDSClientQueryServiceImpl.logger, new StringBuffer().append("[TS:getProductViaIdentifier]: END-END: ").append(e_sqt - s_sqt).append(" ms").toString());
        return result;
    }

    /**
     * Runs a query for the deal ID, then treats each key in the "CMOProducts" entry of the result
     * as a CUSIP and concatenates the product lists found for them. Every failure is logged and
     * turned into a null return, while an empty key set gives an empty list.
     */
    public List getProductByDealID(String dealID) {
        long s_sqt = System.currentTimeMillis();
        String cmoCacheName = "CMOProducts";
        String sql = "select * from " + cmoCacheName + " where CMODealI=\"cmodeali\"";
        Map resultMap = null;
        List retVal = new ArrayList();

        try {
            // String.replace is case-sensitive, so only the lowercase placeholder inside the
            // quotes is replaced and the column name CMODealI stays as it is. A null dealID makes
            // replace throw, and the call ends in the catch block with null.
            sql = sql.replace("cmodeali", queryLiteralValue(dealID));
            if (RDSClientQueryServiceImpl.logger.isDebugEnabled()) {
                RDSClientQueryServiceImpl.logger.debug("sql: " + sql);
            }
            resultMap = queryManager.executeAsyncQuery(sql);
            // The result map must hold exactly one entry. An empty map or extra cache entries are
            // reported through the generic exception below.
            if (resultMap == null || resultMap.size() != 1 || !resultMap.values().iterator().hasNext()) {
                throw new Exception("Unable to get product with DealId: " + dealID);
            }


            // If the single entry is under a different name, keysSet is null and the iterator call
            // throws into the catch, again giving null.
            Set keysSet = (Set) resultMap.get(cmoCacheName);



            Iterator keysIt = keysSet.iterator();
            while (keysIt.hasNext()) {
                // If a per-key lookup returns null, addAll throws and the whole method returns
                // null, not a partial list.
                retVal.addAll(getProductViaCUSIP(cmoCacheName, keysIt.next().toString()));
            }
            return retVal;

        } catch (Exception e) {

            RDSClientQueryServiceImpl.logger.error("Unable to get product with DealId: " + dealID + " - " + e.getMessage(), e);
            return null;
        } finally {
            long e_sqt = System.currentTimeMillis();

            TimePrinter.info(RDSClientQueryServiceImpl.logger, new StringBuffer().append("[TS:getProductByDealID]: END-END: ").append(e_sqt - s_sqt).append(" ms, DealID=[").append(dealID).append("]").toString());
        }
    }

    /**
     * Any non-List result, including a single entity object, is reported as null, just like a
     * failure. Exceptions are logged with their message only, without the stack trace.
     */
    public List getProductViaIdentifier(Object cacheType,
            String identifierType,
            String identifierVal) {
        long s_sqt = System.currentTimeMillis();
        try {
            Object results = queryManager.getByKey(cacheType, identifierType, identifierVal);
            if (results == null || !(results instanceof List)) {
                return null;
            }

            return (List) results;

        } catch (Exception ie) {

            RDSClientQueryServiceImpl.logger.error("Unable to get product with " + identifierType + ": " + identifierVal + " - " + ie.getMessage());
            return null;
        } finally {
            long e_sqt = System.currentTimeMillis();

            TimePrinter.info(RDSClientQueryServiceImpl.logger, new StringBuffer().append("[TS:getProductViaIdentifier]: END-END: ").append(e_sqt - s_sqt).append(" ms").toString());
        }
    }

    public List getProductScheduleViaFiI(int fii) {
        long s_sqt = System.currentTimeMillis();
        try {
            // Keys are looked up as strings, so the int is turned into its decimal text; for
            // example fii 42 becomes "42".
            Object valueKey = Integer.valueOf(fii).toString();
            // A result that is not a List raises ClassCastException, which the broad catch turns
            // into a null return.
            return (List) queryManager.getByKey("ProductSchedule", "FII", valueKey);
        } catch (Exception ie) {
            RDSClientQueryServiceImpl.logger.error("Unable to get product schedule data with FII: " + fii + " - " + ie.getMessage());
            return null;
        } finally {
            long e_sqt = System.currentTimeMillis();

            TimePrinter.info(RDSClientQueryServiceImpl.logger, new StringBuffer().append("[TS:getProductScheduleViaFiI]: END-END: ").append(e_sqt - s_sqt).append(" ms, FII=[").append(fii).append("]").toString());
        }

    }

    public List getProductScheduleViaCUSIP(String cusip) {
        long s_sqt = System.currentTimeMillis();
        try {
            // Uses the same "ProductSchedule" cache type as the FII lookup, keyed by "CUSP" with
            // the CUSIP passed as given.
            return (List) queryManager.getByKey("ProductSchedule", "CUSP", cusip);
        } catch (Exception ie) {
            RDSClientQueryServiceImpl.logger.error("Unable to get product schedule data with CUSIP: " + cusip + " - " + ie.getMessage());
            return null;
        } finally {
            long e_sqt = System.currentTimeMillis();

            TimePrinter.info(RDSClientQueryServiceImpl.logger, new StringBuffer().append("[TS:getProductScheduleViaCUSIP]: END-END: ").append(e_sqt - s_sqt).append(" ms, cusip=[").append(cusip).append("]").toString());
        }

    }

    public Map getProductSchedules(String sqlQuery) {
        long s_sqt = System.currentTimeMillis();
        try {
            // Runs the caller's query text unchanged and asks the manager to cache the result.
            // Failures of any kind give null.
            return queryManager.executeQuery(sqlQuery, true);
        } catch (Exception ie) {
            RDSClientQueryServiceImpl.logger.error("Unable to get product schedule data with sqlQuery: " + sqlQuery + " - " + ie.getMessage());
            return null;
        } finally {
            long e_sqt = System.currentTimeMillis();

            TimePrinter.info(RDSClientQueryServiceImpl.logger, new StringBuffer().append("[TS:getProductSchedules]: END-END: ").append(e_sqt - s_sqt).append(" ms").toString());
        }

    }

    public List getAccountViaActi(int acti) throws RDSNoResultException {
        long s_sqt = System.currentTimeMillis();
        // The account ID is looked up by its decimal string, for example 1234 becomes "1234".
        Integer actId = Integer.valueOf(acti);
        // RDSNoResultException from the identifier lookup passes through. A null from other
        // failures is returned as it is.
        List accounts = getAccountViaIdentifier("ACTI", actId.toString());
        long e_sqt = System.currentTimeMillis();
        TimePrinter.info(RDSClientQueryServiceImpl.logger, new StringBuffer().append("[TS:getAccountViaActi]: END-END: ").append(e_sqt - s_sqt).append(" ms").toString());
        return accounts;
    }

    public List getAccountViaMnem(String mnem) throws RDSNoResultException {
        long s_sqt = System.currentTimeMillis();
        // Account mnemonics are looked up under the "SALM" key type.
        List accounts = getAccountViaIdentifier("SALM", mnem);
        long e_sqt = System.currentTimeMillis();
        TimePrinter.info(RDSClientQueryServiceImpl.logger, new StringBuffer().append("[TS:getAccountViaMnem]: END-END: ").append(e_sqt - s_sqt).append(" ms, mnem=[").append(mnem).append("]").toString());
        return accounts;
    }

    /**
     * Returns a one-element Vector: either the first item of a non-empty collection result or a
     * single account entity. An empty collection, null or any other type throws
     * RDSNoResultException. Any other exception is logged and the method returns null.
     */
    public List getAccountViaIdentifier(String type, String value) throws RDSNoResultException {
        long s_sqt = System.currentTimeMillis();

        List li = null;
        try {
            Object mnVal = queryManager.getByKey("Accounts", type, value);
            // Only the first element of a collection is kept, so with several matches the choice
            // depends on the collection's iteration order.
            if (mnVal instanceof Collection) {
                if (!((Collection) mnVal).isEmpty()) {
                    li = new Vector();
                    li.add(((Collection) mnVal).iterator().next());
                }
            } else if (mnVal instanceof GFIRDSAccountEntity) {
                li = new Vector();
                li.add(mnVal);
            }

            if (li == null) {
                throw new RDSNoResultException("Unable to get account with key: " + type + " and value: " + value);
            }
        } catch (RDSNoResultException nre) {
            throw nre;
        } catch (Exception ie) {

            RDSClientQueryServiceImpl.logger.error("Unable to get account with above key:" + type + " and value:" + value + "  reason:" + ie.getMessage(), ie);
        } finally {
            long e_sqt = System.currentTimeMillis();
            TimePrinter.info(RDSClientQueryServiceImpl.logger, new StringBuffer().append("[TS:getAccountViaIdentifier]: END-END: ").append(e_sqt - s_sqt).append(" ms").toString());
        }
        return li;
    }

    /**
     * The method returns a list of Products depending on the type passed. It
     * takes an array of string as the values against which the rds is being
     * searched and a string as the type.
     *
     *
     * @param type String-- represents the type of Products that is being
     * searched for.
     * @param list String[]-- an array of the values for which the rds has to be
     * searched.
     *
     * @return List List of Products depending upon the values in the array.
     *
     */
    public List getProductList(String type, String[] list) {
        long s_sqt = System.currentTimeMillis();
        List results = null;
        // Duplicate values in the array collapse in the set, so each value is queried once. A null
        // array throws NullPointerException here, before the try.
        HashSet valueSet = new HashSet();
        for (int i = 0; i < list.length; i++) {
            valueSet.add(list[i]);
        }
        try {
            Object cusProd = queryByKey("*Products", type, valueSet);
            // Only a non-empty List becomes the result. An empty list is logged and any other
            // result type is ignored, and both cases return null.
            if (cusProd instanceof List) {
                if (((List) cusProd).isEmpty()) {
                    RDSClientQueryServiceImpl.logger.info("Not able to get product list with type:" + type);
                } else {
                    results = (List) cusProd;
                }
            }
        } catch (QueryServiceException qe) {
            qe.printStackTrace();
            return results;
        } finally {
            long e_sqt = System.currentTimeMillis();
            TimePrinter.info(RDSClientQueryServiceImpl.logger, new StringBuffer().append("[TS:getProductList]: END-END: ").append(e_sqt - s_sqt).append(" ms").toString());
        }
        return results;
    }

    /**
     * This method will return a List of Firm Account value objects for the
     * StrategyCode passed into it
     *
     * @param strategyCode strategy code to match
     *
     * @return list of matching accounts
     */
    public List getFirmAccountViaStrategyCode(String strategyCode) {
        long s_sqt = System.currentTimeMillis();

        List resultList = new ArrayList();

        // Apart from the placeholder between the quotes, the word strategyCode does not appear in
        // this text, so replace changes only the literal.
        String sql = "select * from Accounts where Strtgy=\"strategyCode\"";
        try {
            sql = sql.replace("strategyCode", queryLiteralValue(strategyCode));
            if (RDSClientQueryServiceImpl.logger.isDebugEnabled()) {
                RDSClientQueryServiceImpl.logger.debug("sql: " + sql);
            }
            // The result set is read in pages of up to 100 via next(100). Each page map's
            // Collection values are flattened into resultList, and values of any other type are
            // skipped.
            RdsQueryResultSet rSet = executeQueryAllResults(sql);

            while (rSet.hasNext()) {
                java.util.Map results = rSet.next(100);
                Iterator it = results.keySet().iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    Object o = results.get(key);
                    if (o instanceof Collection) {
                        Collection items = (Collection) o;
                        Iterator it2 = items.iterator();
                        while (it2.hasNext()) {
                            resultList.add(it2.next());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On failure the accumulated items are returned, so a caller may receive a partial
            // list rather than null.
            RDSClientQueryServiceImpl.logger.error("Exception while executing getFirmAccountViaStrategyCode", e);
            return resultList;
        } finally {
            long e_sqt = System.currentTimeMillis();
            TimePrinter.info(RDSClientQueryServiceImpl.logger, new StringBuffer().append("[TS:getFirmAccountViaStrategyCode]: END-END: ").append(e_sqt - s_sqt).append(" ms,strategyCode=[").append(strategyCode).append("]").toString());
        }
        return resultList;
    }

    /**
     * Gets the SDI information related to a particular AccountMnem
     *
     * @param accountMnem account mnemonic
     *
     * @return List
     */
    public List getSDIInfoByAcctMnem(String accountMnem) {
        long s_sqt = System.currentTimeMillis();
        List objProd = null;
        try {
            // A QueryServiceException prints a stack trace and gives null. A result that is not a
            // List throws ClassCastException, which is not caught here.
            objProd = (List) queryManager.getByKey("SDI", "MNEM", accountMnem);
        } catch (QueryServiceException e) {
            e.printStackTrace();
            return objProd;
        } finally {
            long e_sqt = System.currentTimeMillis();
            TimePrinter.info(RDSClientQueryServiceImpl.logger, new StringBuffer().append("[TS:getSDIInfoByAcctMnem]: END-END: ").append(e_sqt - s_sqt).append(" ms, mnem=[").append(accountMnem).append("]").toString());
        }
        return objProd;
    }

    /**
     * Gets SDI information using the given key type and value. Returns null
     * for the MNEM key type.
     *
     * @param productType key type
     * @param accountMnem value of the key
     *
     * @return List
     */
    public List getSDIInfoByProdTypeAndAcctMnem(String productType, String accountMnem) {
        long s_sqt = System.currentTimeMillis();
        List objProd = null;
        // The early return happens before the try, so no timing line is logged for the "MNEM" key
        // type.
        if ("MNEM".equals(productType)) {
            return objProd;
        }
        try {
            // productType is used directly as the key type in the "SDI" cache, so the meaning of
            // accountMnem depends on that type.
            objProd = (List) queryManager.getByKey("SDI", productType, accountMnem);
        } catch (QueryServiceException e) {
            RDSClientQueryServiceImpl.logger.error("Exception while executing getSDIInfoByProdTypeAndAcctMnem", e);
            return objProd;
        } finally {
            long e_sqt = System.currentTimeMillis();
            TimePrinter.info(RDSClientQueryServiceImpl.logger, new StringBuffer().append("[TS:getSDIInfoByProdTypeAndAcctMnem]: END-END: ").append(e_sqt - s_sqt).append(" ms, mnem=[").append(accountMnem).append("]").toString());
        }
        return objProd;
    }

    /**
     * Exposes the shared manager, so callers can reach its event and cache managers directly;
     * addEventSubscriber and the cache-clearing methods use it in the same way.
     */
    public QueryManagerInf getQueryManager() {
        return queryManager;
    }

    /**
     * This method will return a List of Account value objects for the SOC
     * passed into it and for Account where the type is 'CUST'.
     *
     * @param soc sales organization code to match
     *
     * @return list of matching customer accounts
     */
    public List getCustomerAccountBySoc(String soc) {
        long s_sqt = System.currentTimeMillis();


        List resultList = new ArrayList();

        // In this text the placeholder soc appears only inside the first quotes, so the "CUST"
        // literal and the column names stay as they are after replace.
        String sql = "select * from Accounts where SlsOrgC=\"soc\" and ActMsgTyp=\"CUST\"";

        try {
            sql = sql.replace("soc", queryLiteralValue(soc));
            if (RDSClientQueryServiceImpl.logger.isDebugEnabled()) {
                RDSClientQueryServiceImpl.logger.debug("sql: " + sql);
            }
            // This uses the same page-of-100 flattening as getFirmAccountViaStrategyCode.
            RdsQueryResultSet rSet = executeQueryAllResults(sql);

            while (rSet.hasNext()) {
                java.util.Map results = rSet.next(100);
                Iterator it = results.keySet().iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    Object o = results.get(key);
                    if (o instanceof Collection) {
                        Collection items = (Collection) o;
                        Iterator it2 = items.iterator();
                        while (it2.hasNext()) {
                            resultList.add(it2.next());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures print a stack trace instead of logging, and return whatever accounts were
            // collected so far.
            e.printStackTrace();
            return resultList;
        } finally {
            long e_sqt = System.currentTimeMillis();
            TimePrinter.info(RDSClientQueryServiceImpl.logger, new StringBuffer().append("[TS:getCustomerAccountBySoc]: END-END: ").append(e_sqt - s_sqt).append(" ms, soc=[").append(soc).append("]").toString());
        }
        return resultList;

    }
    /**
     * execute the SQL query and return the queryResult
     *
     * @param query
     * @return RdsQueryResultSet
     * @throws QueryServiceException
     */

    public RdsQueryResultSet executeQueryAllResults(String query) throws QueryServiceException {
        RdsQueryResultSet retVal = null;
        long s_sqt = System.currentTimeMillis();
        try {
            long start = System.currentTimeMillis();
            // The whole result map is fetched in one call. RdsQueryResultSet keeps it together
            // with the query text so that callers can page through it with next(n).
            Map map = queryManager.executeAsyncQuery(query);
            if (logger.isDebugEnabled()) {
                logger.debug("RDSClientQueryServiceImpl.executeQueryAllResults took " + (System.currentTimeMillis() - start));
            }
            retVal = new RdsQueryResultSet(map, query);
        } catch (Exception ex) {
            throw new QueryServiceException("Retrieve results failed", ex);
        } finally {
            long e_sqt = System.currentTimeMillis();
            TimePrinter.info(RDSClientQueryServiceImpl.logger, new StringBuffer().append("[TS:executeQueryAllResults]: END-END: ").append(e_sqt - s_sqt).append(" ms").toString());
        }

        return retVal;
    }

    /**
     * Event subscriptions exist only when the query manager has an event manager; otherwise the
     * topics are dropped with a warning.
     */
    public void addEventSubscriber(Set topics) {
        if (getQueryManager().getEventManager() != null) {
            getQueryManager().getEventManager().addEventSubscriber(topics);
        } else {
            RDSClientQueryServiceImpl.logger.warn("Skipping addition of event subscriber as eventManager is NULL. This can happen when local caching is disabled");
        }
    }

    /*
     * Returns a value to be placed inside a double-quoted query literal.
     */
    private static String queryLiteralValue(String value) {
        // Each caller places the value between double quotes in its query text, so a value with
        // its own double quote is refused with IllegalArgumentException. A null value is passed
        // through unchanged.
        if (value != null && value.indexOf('"') >= 0) {
            throw new IllegalArgumentException("Query value must not contain a double quote: " + value);
        }
        return value;
    }

    public void clearAllLocalCaches()
            throws CacheClearFailedException {
        CacheManager rdscm = getQueryManager().getCacheManager();
        // Without a cache manager (local caching disabled) there is nothing to clear.
        if (rdscm != null) {
            rdscm.clearCaches();
        }
    }

    public void clearLocalCache(int entityType, String srcSys)
            throws CacheClearFailedException {
        CacheManager rdscm = getQueryManager().getCacheManager();
        // Without a cache manager (local caching disabled) there is nothing to clear.
        if (rdscm != null) {
            rdscm.clearCache(entityType, srcSys);
        }
    }

    /*
     * Helper method to check if the scheduled date is the latest
     */
    private static boolean isScheduleLatest(GFIProdSchdSubEntity current, GFIProdSchdSubEntity previous) {
        // Dates are parsed as yyyyMMdd, which gives midnight, so a schedule dated today counts as
        // not later than now.
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        long now = new Date().getTime();
        long prevDate = 0;
        long currDate = 0;
        try {
            currDate = df.parse(current.getSchdD()).getTime();
            // With no previous entry the only check is that the current date parses; a parse
            // failure falls through to false.
            if (previous == null) {
                return true;
            }
            prevDate = df.parse(previous.getSchdD()).getTime();
            // For a current date at or before now: it replaces the previous entry if it is not
            // older, or if the previous one lies in the future. For example, a date two days ago
            // beats one five days ago, and any past date beats a future one.
            if (currDate <= now) {
                if (currDate >= prevDate && currDate <= now) {
                    return true;
                } else if (prevDate >= now) {
                    return true;
                }
                return false;
            } else if (currDate > prevDate) {
                return false;
            }
            return true;
        } catch (ParseException e) {
            logger.error("Parse Exception while executing isScheduleLatest()", e);
            e.printStackTrace();
        }
        return false;
    }

    /*
     * Per schedule type, keeps the schedule with the most recent date that is
     * not in the future. A past date is preferred over a future one; if the
     * dates are in the future only the earliest one is kept.
     */
    public GFIProdSchdSubEntity getLatestCurrentSchedule(GFIRDSProductScheduleEntity entity, String type) {
        // Because getCurrentSchedules keeps at most one entry per type, the first match is the
        // only one. No match, or a null argument, gives null.
        if (entity == null || type == null) {
            return null;
        }
        GFIProdSchdSubEntity[] latest = getCurrentSchedules(entity);
        for (int x = 0; x < latest.length; x++) {
            if (latest[x].getSchdTypInd().equals(type)) {
                return latest[x];
            }
        }
        return null;
    }

    /**
     * A null entity gives an empty array. Otherwise each type's best entry is found by comparing
     * each entry with the one kept so far through isScheduleLatest. The returned array comes from
     * HashMap values, so its order is not defined.
     */
    public GFIProdSchdSubEntity[] getCurrentSchedules(GFIRDSProductScheduleEntity entity) {
        if (entity == null) {
            return new GFIProdSchdSubEntity[0];
        }
        GFISubEntityList subEntityList = entity.getProdSchdList();
        Iterator outerLoop = subEntityList.iterator();
        Map uniqueSchdTypInd = new HashMap();
        while (outerLoop.hasNext()) {
            GFIProdSchdSubEntity schdSubEntityCurrent = (GFIProdSchdSubEntity) outerLoop.next();
            String type = schdSubEntityCurrent.getSchdTypInd();
            GFIProdSchdSubEntity schdSubEntityPrevious = (GFIProdSchdSubEntity) uniqueSchdTypInd.get(type);
            if (schdSubEntityPrevious == null) {
                //no previous entry for this schedule type yet
                if (isScheduleLatest(schdSubEntityCurrent, null)) {
                    uniqueSchdTypInd.put(type, schdSubEntityCurrent);
                }
            } else {
                // On a tie the later entry in list order replaces the earlier one, since
                // isScheduleLatest returns true when the dates are equal.
                if (isScheduleLatest(schdSubEntityCurrent, schdSubEntityPrevious)) {
                    uniqueSchdTypInd.put(type, schdSubEntityCurrent);
                }
            }
        }
        return (GFIProdSchdSubEntity[]) uniqueSchdTypInd.values().
                toArray(new GFIProdSchdSubEntity[uniqueSchdTypInd.size()]);
    }

    public Object getByMap(String cacheType, String methodName, Map paramMap)
            throws QueryServiceException {
        long s_sqt = System.currentTimeMillis();
        // methodName and paramMap are passed unchanged to the query manager; this class does not
        // check them.
        Object result = queryManager.getByMap(cacheType, methodName, paramMap);
        long e_sqt = System.currentTimeMillis();
        TimePrinter.info(RDSClientQueryServiceImpl.logger, new StringBuffer().append("[TS:executeQueryAllResults]: END-END: ").append(e_sqt - s_sqt).append(" ms").toString());
        return result;
    }

    public Object getOptionCusip(int groupId, Date expiryDate, Date notifyDate, Date tradeDate, String putCallC, String styleC, Double strikePrice, Double premium, String underlyCusip)
            throws QueryServiceException {
        long s_sqt = System.currentTimeMillis();
        List objProd = new ArrayList();
        List temobj = new ArrayList();
        Iterator it = null;
        DateFormat df = new java.text.SimpleDateFormat("MM/dd/yyyy");
        // The security data is read from the server query manager's client attributes before the
        // try, so a failure here is not wrapped by the catch below.
        ClientSecurityData security = (ClientSecurityData) queryManager.getServerQueryManager().getClientAttributes().get("SECURITY");

        try {
            // groupId, putCallC, expiryDate, styleC and underlyCusip are required; a blank string
            // counts as missing. The error thrown here is caught just below and rewrapped, so
            // callers see it as the cause of the outer exception.
            if (groupId == 0 || putCallC == null || putCallC.trim().equals("") || expiryDate == null || styleC == null || styleC.trim().equals("") || underlyCusip == null || underlyCusip.trim().equals("")) {
                throw new QueryServiceException("Please check the parameters passed for option cusip." + "[GroupId,putCallC,expiryDate,styleC,underlyCusip are mandatory]");
            }
            // Builds a comma-separated string of 13 fields for the "SetUpValues" key. Dates use
            // MM/dd/yyyy, and any null field appends the text "null"; for example, a missing
            // notify date gives "...,null,..." in the third position.
            StringBuffer temp = new StringBuffer();
            temp.append(groupId).append(",");
            temp.append((expiryDate != null) ? df.format(expiryDate) : null).append(",");
            temp.append((notifyDate != null) ? df.format(notifyDate) : null).append(",");
            temp.append((tradeDate != null) ? df.format(tradeDate) : null).append(",");
            temp.append(putCallC).append(",");
            temp.append(styleC).append(",");
            temp.append(strikePrice).append(",");
            temp.append(premium).append(",");
            temp.append(underlyCusip).append(",");
            temp.append((security.getUserId() != null) ? security.getUserId() : null).append(",");
            temp.append((security.getHostName() != null) ? security.getHostName() : null).append(",");
            temp.append((security.getAppId() != null) ? security.getAppId() : null).append(",");
            temp.append((security.getAppTitle() != null) ? security.getAppTitle() : null);
            // The query manager's result is cast to List. A null result would make the size check
            // below throw NullPointerException.
            temobj = (List) queryManager.getByKey("TBA", "SetUpValues", temp.toString());

        } catch (QueryServiceException e) {
            logger.error("Exception occurred while executing getOptionCusip", e);
            throw new QueryServiceException("Exception occurred while executing getOptionCusip.", e);
        }
        // Only the first element of the result is used. It must be a HashSet, and its members
        // become the returned list; a null first element, no match, gives an empty list. Timing is
        // logged only when the call succeeds.
        if (temobj.size() > 0 && temobj.get(0) != null) {
            it = temobj.iterator();
            // A first element that is not a HashSet raises ClassCastException, which propagates
            // because only QueryServiceException is handled above.
            HashSet item = (HashSet) it.next();
            Iterator itset = item.iterator();
            while (itset.hasNext()) {
                objProd.add(itset.next());
            }
        }
        long e_sqt = System.currentTimeMillis();
        TimePrinter.info(RDSClientQueryServiceImpl.logger, new StringBuffer().append("[TS:getOptionCusip]: END-END: ").append(e_sqt - s_sqt).append(" ms").toString());
        return objProd;
    }

}
