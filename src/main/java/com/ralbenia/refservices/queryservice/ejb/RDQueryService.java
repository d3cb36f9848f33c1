package com.ralbenia.refservices.queryservice.ejb;

import com.ralbenia.refservices.common.ClientAttributes;
import com.ralbenia.refservices.queryservice.QueryServiceException;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBObject;

/**
 * <p>
 * The <code>RDQueryService</code> provides dynamic query functionality.
 */
public interface RDQueryService extends EJBObject  {

    /** Defines an interface to the query service mechanism for executing queries against a cache for dynamic data. */

    /**
     * @param   idString            Query to execute
     * @return  Map                 Results retrieved from the cache
     * @exception QueryServiceException containing a SystemErrorCode and description
     *
     */

    Map executeQuery(String idString, ClientAttributes clientAttribs) throws QueryServiceException, RemoteException;

    /**
     * @param   idString            Query to execute
     * @return  Map                 Results retrieved from the cache
     * @exception QueryServiceException containing a SystemErrorCode and description
     *
     */

    Map executeAsyncQuery(String idString, ClientAttributes clientAttribs) throws QueryServiceException, RemoteException;
    
    /**
     * This provides 'IN' functionality, e.g. given a set of keys, retrieve all objects that match.
     *
     * @param cacheId
     * @param keyName
     * @param keyValue
     * @return Map
     */

    Map queryByKey(Object cacheId, Object keyName, Set keyValue, ClientAttributes clientAttributes) throws QueryServiceException, RemoteException;


    /**
     * This provides single key lookup functionality, e.g. given a specified key, retrieve one object.
     *
     * @param cacheId (in)
     * @param keyName (in)
     * @param keyValue (in)
     * @return Object
     */

    Object getByKey(Object cacheId, Object keyName, Object keyValue, ClientAttributes clientAttributes) throws QueryServiceException, RemoteException;


    /**
     * This provides dynamic addressing functionality where an input map of criteria
     * will result in a particular method being invoked against the indicated cacheId in the cache.
     *
     * @param cacheId
     * @param methodName
     * @param paramMap
     * @return Map
     * @throws QueryServiceException 
     * @throws RemoteException 
     */

    Map getByMap(String cacheId, String methodName, Map paramMap,
			final ClientAttributes clientAttributes) throws QueryServiceException, RemoteException;
}
