package com.ralbenia.refservices.queryservice;

import com.ralbenia.refservices.common.ClientAttributes;

import java.util.Map;
import java.util.Set;

/**
 * The QueryService interface defines API that executes queries and returns collections of Objects or DataTransferObjects.
 *
 * Also included are several convenience methods that provide lookup functionality by key.
 */
public interface QueryService {

    /**
     * This executes a query and returns a resultset.
     *
     * @param query
     * @param clientAttributes
     * @return Map
     */

    public Map executeQuery(String query, ClientAttributes clientAttributes) throws QueryServiceException;

    /**
     * This executes a query and returns a resultset.
     * 
     * @param query
     * @param clientAttributes
     * @return Map
     */
    public Map executeAsyncQuery(String query, ClientAttributes clientAttributes) throws QueryServiceException;

    /**
     * This provides 'IN' functionality, e.g. given a set of keys, retrieve all objects that match.
     *
     * @param cacheId
     * @param keyName
     * @param keyValue
     * @param clientAttributes
     * @return Map
     * @throws QueryServiceException
     */
    public Map queryByKey(Object cacheId, Object keyName, Set keyValue, ClientAttributes clientAttributes) throws QueryServiceException;

    /**
     * This provides single key lookup functionality, e.g. given a specified key, retrieve one object.
     *
     * @param cacheId
     * @param keyName
     * @param keyValue
     * @param clientAttributes
     * @return Map
     * @throws QueryServiceException
     */
    public Map getByKey(Object cacheId, Object keyName, Object keyValue, ClientAttributes clientAttributes) throws QueryServiceException;

    /**
     * This provides dynamic addressing functionality where an input map of criteria
     * will result in a particular method being invoked against the indicated cacheId in the cache.
     *
     * @param cacheId
     * @param methodName
     * @param paramMap
     * @param clientAttributes
     * @return Map
     */
    public Map getByMap(String cacheId, String methodName, Map paramMap, ClientAttributes clientAttributes) throws QueryServiceException;
}
