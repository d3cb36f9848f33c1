package com.ralbenia.refservices.queryservice;

/**
 * Thrown to indicate that an Invalid query was passed as an input parameter.
 * 
 */
public class InvalidQueryException extends QueryServiceException {
	private static final long serialVersionUID = 4422566890676726845L;

	/**
	 * For example, ("getByKey", "keyName", 5) gives "Invalid Parameter: keyName[5], Method:
	 * [getByKey]".
	 */
	public InvalidQueryException(String method, String paramName, Object paramValue ) {

        super("Invalid Parameter: " + paramName + "[" +  paramValue + "]" + ", Method: [" + method + "]") ;
    }
    
	public InvalidQueryException(String query) {

        super("Invalid Query: [" + query + "]") ;
    }    
}
