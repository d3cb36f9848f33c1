package com.ralbenia.refservices.queryservice;

/**
 * Thrown to indicate that the QueryService was unable to parse
 * a dynamic query into one of the RDS query methods.
 * 
 */
public class QueryServiceParseException extends QueryServiceException {

    private static final long serialVersionUID = 1L;
    private String queryMethod;
    private String paramString;

    /**
     * The params argument is stored as paramString, and both values go into the message, e.g.
     * "Method:getByMap and params:{a=1}".
     */
    public QueryServiceParseException(String queryMethod, String params) {

        super("Exception while parsing query. Method:" + queryMethod
                + " and params:" + params);
        this.queryMethod = queryMethod;
        this.paramString = params;
    }

    public String getQueryMethod() {
        return queryMethod;
    }

    public String getParamString() {
        return paramString;
    }
}
