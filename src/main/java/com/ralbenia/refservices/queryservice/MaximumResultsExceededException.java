package com.ralbenia.refservices.queryservice;

/**
 * Thrown by QueryService implementation to indicate that the retrieved result
 * set exceeds the configured maximum.
 * 
 * 
 */
public class MaximumResultsExceededException extends QueryServiceException {
	private static final long serialVersionUID = 1L;
	private String query = null;

    /**
     * The query text is kept as given and also embedded in the message; a null query prints as
     * "null".
     */
    public MaximumResultsExceededException (String query ){
        super("Query " + query + " exceeded maximum allowed results"   ) ;
        this.query = query ;
    }
    
    public String getQuery() { return query; }
}
