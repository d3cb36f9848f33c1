/*
 * Assembles cache query strings of the form select columns from cache where k1 = v1 and k2 = v2
 * out of a parameter Map, with an in-clause variant for multi-valued parameters. It also builds
 * the comma-separated value lists such clauses take from collections of online id and online
 * profile entities. The column list comes from the shared static selectClause, which the selColumn
 * overload swaps in and resets around a call. A parameter whose value is "*" is skipped, and
 * clause order follows the Map's iteration order.
 */
package com.ralbenia.rds.client.util;

import zallarex.entities.GFIOnlineIdsEntity;
import zallarex.entities.GFIOnlineProfilesEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The QueryBuilder creates a query string against the cache. The
 * queryString built over here contains a set of parameters joined by and
 * condition.
 *
 */
public final class QueryBuilder
{

    private static final Logger logger = Logger.getLogger(QueryBuilder.class);
    public static final String   SPACE        = " ";
    public static final String   EQUAL        = " = ";
    public static final String   IN_CLAUSE_START      = " in (";
    public static final String   IN_CLAUSE_END      = " ) ";
    public static final String   ALL_STR        = "*";
    public static final String   QUOTE = "\"";
    public static final int      ALL_NUM      = -1;
    /**
     * Shared by every builder; a change stays in effect for all callers until the selColumn
     * overload resets it to "*".
     */
    public static String selectClause = ALL_STR;
    
    public static String getSelectClause() {
		return selectClause;
	}

	public static void setSelectClause(String selectClause) {
		QueryBuilder.selectClause = selectClause;
	}

	/**
	 * Writes every entry as key in (value ) and trims the trailing " and " at the end, or drops "
	 * where " if every value was "*". Example: cache X with only Deleted=N on an unquoted key
	 * gives select * from X where  Deleted in (N ) followed by trailing spaces.
	 */
	public static final synchronized String buildInQuery(String cacheName, Map paramMap)
    {

        boolean paramAppended = false;
        final StringBuffer clientQuery = new StringBuffer("select " + selectClause + " from ");

        clientQuery.append(cacheName); // append the CACHE Name
        clientQuery.append(" where ");
        // Iterate the params Map and build a string Query
        final Iterator paramIter = paramMap.entrySet().iterator();
        Map.Entry paramValues = null;
        while (paramIter.hasNext())
        {
            paramValues = (Map.Entry) paramIter.next();

            // equals is called on the value, so every value must be non-null; "*" means no filter
            // on that key.
            if (paramValues.getValue().equals(ALL_STR)) continue;

            clientQuery.append(SPACE);
            clientQuery.append(paramValues.getKey()).append(" in (");
            // When CacheQueryKeys.isQuotes reports this key, the whole value is wrapped in one
            // pair of double quotes, even when it is a comma-separated list.
            if ( CacheQueryKeys.isQuotes(String.valueOf(paramValues.getKey()))) {
            	
            	clientQuery.append(QUOTE);
            	clientQuery.append(paramValues.getValue());
            	clientQuery.append(QUOTE);
            	
            
            }
            else{
            	clientQuery.append(paramValues.getValue()); // append the value next
            }
            clientQuery.append(" ) ");
            clientQuery.append(SPACE);
            paramAppended = true;
            clientQuery.append(" and "); // AND Joining the params.
        }
        // With no parameter written, the " where " just appended is the last one, so lastIndexOf
        // finds it.
        if (!paramAppended)
        {
            clientQuery.delete(clientQuery.lastIndexOf(" where "),
                               clientQuery.lastIndexOf(" where ") + " where ".length());
        }
        if (paramAppended)
        {
            // The last " and " is always the one appended after the final parameter, because
            // nothing is written after it.
            clientQuery.delete(clientQuery.lastIndexOf(" and "),
                               clientQuery.lastIndexOf(" and ") + " and ".length());

            // remove the last " and "
        }

        logger.info("ClientQuery :"+clientQuery.toString());
        return clientQuery.toString(); // Return the converted Query string.

    }
    
	//isMultiple uses an "in" clause so a parameter can carry multiple values
	public static final synchronized String buildQuery(String cacheName, Map paramMap, boolean isMultiple)
    {

        boolean paramAppended = false;
        final StringBuffer clientQuery = new StringBuffer("select " + selectClause + " from ");

        clientQuery.append(cacheName); // append the CACHE Name
        clientQuery.append(" where ");
        // Iterate the params Map and build a string Query
        final Iterator paramIter = paramMap.entrySet().iterator();
        Map.Entry paramValues = null;
        while (paramIter.hasNext())
        {
            paramValues = (Map.Entry) paramIter.next();

            if (paramValues.getValue().equals(ALL_STR)) continue;

            clientQuery.append(SPACE);
            
            if (isMultiple){
            	clientQuery.append(paramValues.getKey()).append(" in (");
            }
            else{
            	clientQuery.append(paramValues.getKey()).append(" = ");
            }
            
            if ( CacheQueryKeys.isQuotes(String.valueOf(paramValues.getKey()))) {
            	
            	clientQuery.append(QUOTE);
            	clientQuery.append(paramValues.getValue());
            	clientQuery.append(QUOTE);
            	
            
            }
            else{
            	clientQuery.append(paramValues.getValue()); // append the value next
            }
            if (isMultiple){
            	clientQuery.append(" ) ");
            }
            clientQuery.append(SPACE);
            paramAppended = true;
            clientQuery.append(" and "); // AND Joining the params.
        }
        if (!paramAppended)
        {
            clientQuery.delete(clientQuery.lastIndexOf(" where "),
                               clientQuery.lastIndexOf(" where ") + " where ".length());
        }
        if (paramAppended)
        {
            clientQuery.delete(clientQuery.lastIndexOf(" and "),
                               clientQuery.lastIndexOf(" and ") + " and ".length());

            // remove the last " and "
        }

        logger.info("ClientQuery :"+clientQuery.toString());
        return clientQuery.toString(); // Return the converted Query string.

    }
    /**
     * This overload is not synchronized itself, but it takes the class lock inside the
     * three-argument call.
     */
    public static final String buildQuery(String cacheName, Map paramMap)
    {
    	
    	return buildQuery(cacheName, paramMap,false);
    }

    /**
     * Joins getOnlineId of each GFIOnlineIdsEntity with commas, wrapping each in single quotes
     * when isQuotes is set; other element types are skipped. Example: ids 1 and 2 with quotes give
     * '1','2', and no matching entity gives "".
     */
    public static String createCSOnlineIdsValues(Collection collection, boolean isQuotes){
    	StringBuffer sBuff = new StringBuffer();
    	Iterator itr = collection.iterator();
    	while(itr.hasNext()){
    		Object entity = itr.next();
    		if (entity instanceof GFIOnlineIdsEntity){
    			if (isQuotes){
    				sBuff.append("'").append(((GFIOnlineIdsEntity)entity).getOnlineId()).append("'").append(",");
    			}
    			else{
    				sBuff.append(((GFIOnlineIdsEntity)entity).getOnlineId()).append(",");
    			}
    				
    			
    		}
    		
    	}
    	
    	// Removes only the final comma. The length check keeps lastIndexOf from returning -1 on an
    	// empty buffer.
    	if (sBuff.length() > 0){
    		sBuff.deleteCharAt(sBuff.lastIndexOf(","));
    	}
    	
    	return sBuff.toString();
    }

    /**
     * fieldName "GpProfileId" selects getGpProfileId and "OnlineProfileId" selects
     * getOnlineProfileId. Any other name appends nothing and yields "".
     */
    public static String createCSOnlineProfileValues(Collection collection,String fieldName, boolean isQuotes){
    	StringBuffer sBuff = new StringBuffer();
    	Iterator itr = collection.iterator();
    	while(itr.hasNext()){
    		Object entity = itr.next();
    		if (entity instanceof GFIOnlineProfilesEntity){
    			if (fieldName.equals("GpProfileId")){
    				if (isQuotes){
    					sBuff.append("'").append(((GFIOnlineProfilesEntity)entity).getGpProfileId()).append("'").append(",");
    				}
    				else{
    					sBuff.append(((GFIOnlineProfilesEntity)entity).getGpProfileId()).append(",");
    				}
    					
    			}
    			else if (fieldName.equals("OnlineProfileId")){
    				if (isQuotes){
    					sBuff.append("'").append(((GFIOnlineProfilesEntity)entity).getOnlineProfileId()).append("'").append(",");
    				}
    				else{
    					sBuff.append(((GFIOnlineProfilesEntity)entity).getOnlineProfileId()).append(",");
    				}
    				
    			}
    			
    		}
    		
    	}
    	
    	if (sBuff.length() > 0){
    		sBuff.deleteCharAt(sBuff.lastIndexOf(","));
    	}
    	
    	return sBuff.toString();
    }
    
    
    /**
     * Sets the shared selectClause, builds an equality query, and resets it to "*" in finally,
     * even on failure. The reset is to "*" rather than the earlier value, so a column list set
     * through setSelectClause does not survive this call. The class lock is reentrant, so the
     * nested synchronized buildQuery can run.
     */
    public static final synchronized String buildQuery(String cacheName, Map paramMap, String selColumn) {
    	
    	String clientQuery = null;
    	selectClause = selColumn;
    	try {
    		clientQuery = buildQuery(cacheName, paramMap,false);
    	} finally {
    		selectClause = ALL_STR;
    	}
    	return clientQuery;
    }
    
    /**
     * Sample run that builds an in-clause query over OnlineProfiles and prints it.
     */
    public static void main (String [] args){
    	Map queryMap = new HashMap();
    	List array = new ArrayList();
    	array.add("37051");
    	array.add("37033");
    	array.add("37024");
    	String onlineids = QueryBuilder.createCSOnlineIdsValues(array,false);
    	queryMap.put("OnlineId", onlineids);
    	queryMap.put("Deleted", "N");
    	String query = QueryBuilder.buildQuery("OnlineProfiles", queryMap, true);
    	System.out.println("query :"+query);
    }
}
