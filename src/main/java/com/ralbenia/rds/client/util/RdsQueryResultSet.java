package com.ralbenia.rds.client.util;

import com.ralbenia.rds.client.RDSQueryClient;
import com.ralbenia.rds.client.exception.RDSClientInitializationException;
import com.ralbenia.refservices.queryservice.QueryServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Class RdsQueryResultSet This class allows clients to retrieve the query results in a multi-record retrieve mode
 */
public class RdsQueryResultSet {
    
    private static final Logger LOG = Logger.getLogger(RdsQueryResultSet.class.getName());
    
    private String PRESQL = "select * from ";
    private static String MIDSQL = " where entity_id in (";
    private static String ENDSQL = ")";
    private String queryId;
    private Map queryResults = new LinkedHashMap();
    private Map retrievedKeyMaps;

    /**
     * Constructor
     * @param queryId the internal query id
     * @param keys the key to construct the actual result set
     */
    public RdsQueryResultSet(String queryId, Map keys) throws Exception {
        this(keys, null);
        this.queryId = queryId;
    }

    /** Creates a new instance of RdsQueryResultSet */
    public RdsQueryResultSet(Map keys, String originalSQL) throws Exception {
        if (keys == null) {
            throw new Exception("Results keyset can not be NULL");
        }

        if (originalSQL != null && originalSQL.length() > 1) {
            int index = originalSQL.toLowerCase().indexOf("from") + 5;
            PRESQL = originalSQL.trim().substring(0, index);
        }

        retrievedKeyMaps = keys;
        

        //sort the Map of results here
        TreeSet sortedSet = new TreeSet();
        sortedSet.addAll(keys.keySet());
        Iterator ids = sortedSet.iterator();
        while (ids.hasNext()) {
            String id = ids.next().toString();
            Object keyResults = keys.get(id);
            if (keyResults instanceof Set) {
                Set set = (Set) keyResults;
                Iterator results = set.iterator();
                while (results.hasNext()) {
                    queryResults.put(results.next(), id);
                }

            }
        }
        LOG.info("RdsQueryResultSet initialized with results: " + queryResults.size());
    }

    /**
     * Method createSQL()
     *
     * Takes up to size keys from the retrieved key maps and builds the SQL clauses for them
     *
     * @return List The SQL clauses to execute
     */
    private List createSQL(int size) {
        List sqlList = new ArrayList();
        Set clearCaches = new HashSet();
        boolean continueTag = true;
        // walk through the map one at a time and remove the size fields we can get all of the objects
        // create a SQL in clause for the size parameter and then query on the results.
        Iterator cacheKeys = retrievedKeyMaps.keySet().iterator();
        while (continueTag && cacheKeys.hasNext()) {

            Set keys = new HashSet();
            Object cacheKey = cacheKeys.next();
            Object keyResults = retrievedKeyMaps.get(cacheKey);

            if (keyResults instanceof Set) {
                Set entities = (Set) keyResults; //get the keys for the
                if (entities.size() > 0) {
                    Iterator entitiesItor = entities.iterator();
                    while (continueTag && entitiesItor.hasNext()) {
                        keys.add(entitiesItor.next());
                        size--;
                        if (size == 0) { //reached max size, clear then generate the SQL
                            continueTag = false;
                            entities.removeAll(keys);
                        }
                    }

                    if (size != 0) { //didn't reach max result set size, whole thing should be cleared
                        clearCaches.add(cacheKey);
                    }
                    String clause = createSQLClause(cacheKey, keys);
                    if (clause != null) {
                        sqlList.add(clause);
                    }

                } else { //grab the next cachekey
                    clearCaches.add(cacheKey);
                }
            } else { //grab the next key
                clearCaches.add(cacheKey);
            }



        }
        Iterator cacheIds = clearCaches.iterator();
        while (cacheIds.hasNext()) {
            retrievedKeyMaps.remove(cacheIds.next());
        }
        return sqlList;
    }

    /**
     * Private method to create the SQL statement when given the list of keys to include in query
     * @param cacheKey the cache to query
     * @param keys Mandatory param, the keys to be included in the SQL statement, must not be NULL
     * @return the SQL statement
     */
    private String createSQLClause(Object cacheKey, Set keys) {
        StringBuffer sqlBuffer = new StringBuffer(1024);
        sqlBuffer.append(PRESQL);
        sqlBuffer.append(cacheKey);
        sqlBuffer.append(MIDSQL);
        Iterator keysIt = keys.iterator();
        int keysItCnt = 0;
        while (keysIt.hasNext()) {
            if (keysItCnt != 0) {
                sqlBuffer.append(",");
            }
            sqlBuffer.append("\"").append(keysIt.next()).append("\"");
            keysItCnt++;
        }
        sqlBuffer.append(ENDSQL);

        LOG.debug("SQL: " + sqlBuffer.toString());
        return sqlBuffer.toString();
    }

    /**
    * Runs the queries for the next batch of at most 250 keys
    * @throws QueryServiceException
    * @return the combined query results
    */
    private Map doQuery(int size) throws QueryServiceException {
        if (size > 250) {
            size = 250;
        }
        Map results = new HashMap();
        List sqls = createSQL(size);
        if (sqls.size() == 0) {
            return results;
        }

        try {
            for (int i = 0; i < sqls.size(); i++) {
                //execute the query by putting it to the Query Manager
                Map clauseResult = RDSQueryClient.getInstance().executeQuery((String) sqls.get(i), true);
                results.putAll(clauseResult);
            }
        } catch (RDSClientInitializationException e) {
            throw new QueryServiceException(e.getMessage());
        }
        return results;

    }

    /**
     * Move to the next record
     * @throws QueryServiceException
     * @return the next record
     */
    public Map next() throws QueryServiceException {
        return next(1);
    }

    /**
     * Move to the next size number of records
     * @param size
     * @throws QueryServiceException
     * @return the next records
     */
    public Map next(int size) throws QueryServiceException {
        return doQuery(size);
    }
    
    /**
     * Does the query result have more?
     * @return true if keys remain to be retrieved
     */
    public boolean hasNext() {
        if (retrievedKeyMaps.size() > 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Does nothing
     */
    public void resetPosition() {
    }
    
    /**
     * Get the internal query id
     * @return the query id
     */
    public String getQueryId() {
        return queryId;
    }
    
    /**
     * Get the size of the query
     * @return The size of the query
     */
    public int getSize() {
        if (queryResults != null) {
            return queryResults.size();
        }
        return 0;
    }
    
}
