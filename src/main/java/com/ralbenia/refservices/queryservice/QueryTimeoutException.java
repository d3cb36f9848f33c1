package com.ralbenia.refservices.queryservice;

/**
 * The QueryService implementation throws this exception when it cannot retrieve
 * the entire result set within the configured time limit.
 * 
 * 
 */
public class QueryTimeoutException extends QueryServiceException {
	private static final long serialVersionUID = 1L;
	private String query = null;
    private long timeout = 0;

    /**
     * The interval is in milliseconds, as the message states; 5000 gives "failed to retrieve
     * results in 5000 milliseconds".
     */
    public QueryTimeoutException (String query, long timeoutInterval ){
        super("Query " + query + " failed to retrieve results in " + timeoutInterval + " milliseconds" ) ;
        this.query = query ;
        this.timeout = timeoutInterval ;
    }

    public String getQuery() { return query; }
    public long getTimeoutInterval() { return timeout; }
}
