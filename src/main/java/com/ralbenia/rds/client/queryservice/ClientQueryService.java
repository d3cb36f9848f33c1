/*
 * Client query contract with three operations: a SQL-like query whose loaded objects may be
 * cached, a lookup by cache, key and value, and an asynchronous query that returns nothing. Each
 * may throw QueryServiceException.
 */
package com.ralbenia.rds.client.queryservice;

import com.ralbenia.refservices.queryservice.QueryServiceException;

import java.util.Map;

public interface ClientQueryService{
    public Map executeQuery(String sql, boolean cacheObj)
        throws QueryServiceException;

    public Object getByKey(Object cacheId, Object param, Object value)
        throws QueryServiceException;

    public void executeAsyncQuery(String queryXML)
        throws QueryServiceException;

  }
