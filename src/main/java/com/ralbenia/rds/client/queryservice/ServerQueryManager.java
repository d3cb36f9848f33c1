/*
 * Forwards queries to two remote QueryService proxies and logs how long each remote call takes.
 * executeQuery, executeAsyncQuery and getByMap go through executeQueryProxy, while getByKey and
 * queryByKey go through getByKeyProxy. Every call passes the same clientAttributes. The proxies
 * and client attributes come only through setters, and initialize does nothing, so they must be
 * injected before any query method runs. Every failure reaches the caller as a
 * QueryServiceException.
 */
package com.ralbenia.rds.client.queryservice;

import com.ralbenia.rds.client.config.PropertyCacheImpl;
import com.ralbenia.rds.client.exception.RDSClientInitializationException;
import com.ralbenia.rds.client.util.TimePrinter;
import com.ralbenia.refservices.common.ClientAttributes;
import com.ralbenia.refservices.queryservice.QueryService;
import com.ralbenia.refservices.queryservice.QueryServiceException;
import com.ralbenia.refservices.queryservice.gemfire.GemfireQueryService;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class ServerQueryManager {
  private static final Logger logger = Logger.getLogger(ServerQueryManager.class.getName());

  /**
   * Raw list held for callers through its getter and setter; no query method here reads it.
   */
  private List queryProviders; // RDS query service providers

  protected PropertyCacheImpl propertyCacheImpl;

  /**
   * Defaults to "RDSAsyncQuery" until the setter replaces it.
   */
  private String tempQueueAlias = "RDSAsyncQuery";

  // remote service used for executeQuery, executeAsyncQuery and getByMap
  protected QueryService executeQueryProxy;

  // remote service used for getByKey and queryByKey
  protected QueryService getByKeyProxy;

  /**
   * Sent with every remote call; if never set, null is passed on.
   */
  protected ClientAttributes clientAttributes;

  public ServerQueryManager() {
    logger.info("Creating NEW ServerQueryManager instance");
  }

  /**
   * Does no setup, so readiness depends entirely on the injected proxies and attributes.
   */
  public synchronized void initialize()
      throws RDSClientInitializationException {
    // nothing to do
  }

  public Map executeQuery(String sqlQuery, boolean cacheResult)
      throws QueryServiceException {

    try {
      if (logger.isDebugEnabled()) {
        logger.debug("Created query object from sql: " + sqlQuery);
      }

      // Wall-clock start of the remote call; the logged time is end minus start, so a start of
      // 1000 and an end of 1250 logs "250 ms".
      long s_sqt = System.currentTimeMillis();

      Map resultMap = executeQueryProxy.executeQuery(sqlQuery,
          getClientAttributes());

      long e_sqt = System.currentTimeMillis();

      TimePrinter.info(logger, "[TS:executeQuery]: REMOTE CALL TIME: "
          + (e_sqt - s_sqt) + " ms, sql={" + sqlQuery + "}");

      return resultMap;

    } catch (QueryServiceException qe) {
      throw qe;
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      throw new QueryServiceException(e.getMessage());
    }
  }

  /**
   * Looks up values for one key through getByKeyProxy and returns the proxy's Map typed as Object.
   */
  public Object getByKey(Object cacheType, Object cacheKey, Object cacheValue)
      throws QueryServiceException {
    try {
      long s_sqt = System.currentTimeMillis();

      Map results = getByKeyProxy.getByKey(cacheType, cacheKey, cacheValue,
          getClientAttributes());

      long e_sqt = System.currentTimeMillis();

      TimePrinter.info(logger, "[TS:getByKey]: REMOTE CALL TIME: "
          + (e_sqt - s_sqt) + " ms, {" + cacheType + ":" + cacheKey + ":"
          + cacheValue + "}");

      return results;
    } catch (Exception e) {
      // Every exception is wrapped, even a QueryServiceException, so callers may find the original
      // one as the cause.
      throw new QueryServiceException(e.getMessage(), e);
    }
  }

  
  /**
   * Like getByKey, but passes a set of values in one remote call.
   */
  public Object queryByKey(Object cacheType, Object cacheKey, Set cacheValue)
      throws QueryServiceException {
    try {
      long s_sqt = System.currentTimeMillis();

      Map resultMap = getByKeyProxy.queryByKey(cacheType, cacheKey, cacheValue,
          getClientAttributes());

      long e_sqt = System.currentTimeMillis();

      TimePrinter.info(logger, "[TS:queryByKey]: REMOTE CALL TIME: "
          + (e_sqt - s_sqt) + " ms, {" + cacheType + ":" + cacheKey + ":"
          + cacheValue + "}");

      return resultMap;
    } catch (Exception e) {
      throw new QueryServiceException(e.getMessage(), e);
    }
  }

  /**
   * Takes the same path as executeQuery, but calls the proxy's async entry point.
   */
  public Map executeAsyncQuery(String sqlQuery) throws QueryServiceException {
    try {
      if (logger.isDebugEnabled()) {
        logger.debug("Created query object from sql: " + sqlQuery);
      }

      long s_sqt = System.currentTimeMillis();

      Map result = executeQueryProxy.executeAsyncQuery(sqlQuery,
          getClientAttributes());

      long e_sqt = System.currentTimeMillis();

      TimePrinter.info(logger, "[TS:executeAsyncQuery]: REMOTE CALL TIME: "
          + (e_sqt - s_sqt) + " ms, sql={" + sqlQuery + "}");

      return result;
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      throw new QueryServiceException(e.getMessage());
    }
  }

  public PropertyCacheImpl getPropertyCacheImpl() {
    return propertyCacheImpl;
  }

  public void setPropertyCacheImpl(PropertyCacheImpl propertyCacheImpl) {
    this.propertyCacheImpl = propertyCacheImpl;
  }

  public String getTempQueueAlias() {
    return tempQueueAlias;
  }

  public void setTempQueueAlias(String tempQueueAlias) {
    this.tempQueueAlias = tempQueueAlias;
  }

  public void setQueryProviders(List queryProviders) {
    this.queryProviders = queryProviders;
  }

  public List getQueryProviders() {
    return this.queryProviders;
  }

  public ClientAttributes getClientAttributes() {
    return clientAttributes;
  }

  public void setClientAttributes(ClientAttributes clientAttributes) {
    this.clientAttributes = clientAttributes;
  }

  public QueryService getExecuteQueryProxy() {
    return executeQueryProxy;
  }

  /**
   * The type check only adds a log line; any QueryService is stored.
   */
  public void setExecuteQueryProxy(QueryService executeQueryProxy) {
    if (executeQueryProxy instanceof GemfireQueryService)
      logger
          .info("I am using GemfireQueryService (getExecuteQueryProxy),calling from ServerQueryManager");
    this.executeQueryProxy = executeQueryProxy;
  }

  public QueryService getGetByKeyProxy() {
    return getByKeyProxy;
  }

  public void setGetByKeyProxy(QueryService getByKeyProxy) {
    if (getByKeyProxy instanceof GemfireQueryService)
      logger
          .info("I am using GemfireQueryService (getByKeyProxy),calling from ServerQueryManager");
    this.getByKeyProxy = getByKeyProxy;
  }

  /**
   * Sends a method name and its parameter map through executeQueryProxy.
   */
  public Map getByMap(String cacheId, String methodName, Map paramMap)
      throws QueryServiceException {
    try {
      long s_sqt = System.currentTimeMillis();

      Map result = executeQueryProxy.getByMap(cacheId, methodName, paramMap,
          getClientAttributes());

      long e_sqt = System.currentTimeMillis();

      TimePrinter.info(logger, "[TS:getByMap]: REMOTE CALL TIME: "
          + (e_sqt - s_sqt) + " ms, {" + cacheId + ":" + methodName + ":"
          + paramMap + "}");

      return result;
    } catch (Exception e) {
      // A QueryServiceException passes through as is; any other exception is wrapped with its
      // cause kept.
      if (e instanceof QueryServiceException) {
        throw (QueryServiceException) e;
      }
      throw new QueryServiceException(e.getMessage(), e);
    }
  }
}
