package com.ralbenia.refservices.query;

import java.io.Serializable;
import java.util.Set;

/**
 * One part of an asynchronous query's answer, sent over EMS: the ids a cache found for the query,
 * or the exception it met. The last-object marker closes the answer.
 */
public class AsynQueryEntity implements Serializable {
    private String cacheId;
    private Set queryResult;
    private Exception ex;
    private boolean lastObjectCached;

    public String getCacheId() {
        return cacheId;
    }

    public void setCacheId(String cacheId) {
        this.cacheId = cacheId;
    }

    public Set getQueryResult() {
        return queryResult;
    }

    public void setQueryResult(Set queryResult) {
        this.queryResult = queryResult;
    }

    public Exception getEx() {
        return ex;
    }

    public void setEx(Exception ex) {
        this.ex = ex;
    }

    public boolean isLastObjectCached() {
        return lastObjectCached;
    }

    public void setLastObjectCached(boolean lastObjectCached) {
        this.lastObjectCached = lastObjectCached;
    }
}
