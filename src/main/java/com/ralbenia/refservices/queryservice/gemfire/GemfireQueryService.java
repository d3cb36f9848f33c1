/*
 * Implements QueryService by sending each call to the server as a named command over the GemFire
 * cache. Each query method packs its arguments into a parameter map on a CommandRequest named
 * after the method with an rds. prefix. executeRequest passes it through GemfireCacheQuery to the
 * region set by setRegionName, throwing QueryServiceException unless the response message is
 * SUCCESS. The returned Map goes through convertListToSet, except in getByMap, which returns it as
 * is or an empty map for null. The region name must be set before the first query.
 */
package com.ralbenia.refservices.queryservice.gemfire;

import com.citi.rds.entity.CommandRequest;
import com.citi.rds.entity.CommandResponse;
import com.citi.rds.entity.ICommandResponse;
import com.ralbenia.refservices.common.ClientAttributes;
import com.ralbenia.refservices.queryservice.QueryService;
import com.ralbenia.refservices.queryservice.QueryServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class GemfireQueryService implements QueryService {

	private GemfireCacheQuery cacheQuery;

	/**
	 * Name of the region command requests go to; null until setRegionName is called.
	 */
	private String regionName;

	private final static Logger log = Logger
			.getLogger(GemfireQueryService.class.getName());

	// make sure CommandResponse is loaded before any request is made
	static {
		new CommandResponse();
	}

	public GemfireQueryService() throws Exception {

		cacheQuery = new GemfireCacheQuery();
		log.info("Initializing GemfireQueryService........ instance");
	}

	/**
	 * Executes the command on the RDS server.
	 * 
	 * @param idString
	 * @param clientAttribs
	 * @return Map
	 */
	public Map executeAsyncQuery(String idString, ClientAttributes clientAttribs)
			throws QueryServiceException {
		Map m_results = null;
		log.info("Running executeAsyncQuery........");
		CommandRequest request = new CommandRequest();
		request.setName("rds.executeAsyncQuery");
		HashMap map = new HashMap();
		map.put("IdentifierValue", idString);
		map.put("clientAttributes", clientAttribs);
		request.setParameters(map);
		log.info("executeAsyncQuery is ["+idString+"]");
		// The request differs from the one executeQuery builds only in its command name.
		m_results = (Map) executeRequest(request);
		return this.convertListToSet(m_results);
	}
	public Map executeQuery(String query, ClientAttributes clientAttributes)
			throws QueryServiceException {

		log.info("Running executeQuery........");

		Map m_results = null;

		CommandRequest request = new CommandRequest();

		request.setName("rds.executeQuery");

		HashMap map = new HashMap();

		map.put("IdentifierValue", query);

		map.put("clientAttributes", clientAttributes);

		request.setParameters(map);

		log.info("executeQuery is ["+query+"]");

		m_results = (Map) executeRequest(request);

		return this.convertListToSet(m_results);

	}
	
	public Map getByKey(Object cacheId, Object keyName, Object keyValue,
			ClientAttributes clientAttributes) throws QueryServiceException {

		log.info("Running get by Key");

		Map m_results = null;

		CommandRequest request = new CommandRequest();

		request.setName("rds.getByKey");
		HashMap map = new HashMap();
		// Type carries the cache id, IdentifierKey the key name and IdentifierValue the single
		// value, the same layout queryByKey uses with a list of values.
		map.put("Type", cacheId);
		map.put("IdentifierKey", keyName);
		map.put("IdentifierValue", keyValue);
		map.put("clientAttributes", clientAttributes);
		request.setParameters(map);
		
		

		log.info("GetByKey for 1:[" + cacheId + "][" + keyName + "]["
				+ keyValue + "]");


		m_results = (Map) executeRequest(request);

		return this.convertListToSet(m_results);

	}

	public Map getByMap(String cacheId, String methodName, Map paramMap,
			ClientAttributes clientAttributes) throws QueryServiceException {

		log.info("Running getByMap...");

		Map m_results = null;

		CommandRequest request = new CommandRequest();

		request.setName("rds.getByMap");
		HashMap map = new HashMap();
		map.put("Type", cacheId);
		map.put("Method", methodName);
		map.put("ParamMap", paramMap);
		map.put("clientAttributes", clientAttributes);
		request.setParameters(map);

		m_results = (Map) executeRequest(request);

		// Unlike the other queries, the result skips convertListToSet; a null result becomes an
		// empty map so callers never get null.
		if (m_results == null) {

			m_results = new HashMap();
		}

		return m_results;

	}

	public Map queryByKey(Object cacheId, Object keyName, Set keyValue,
			ClientAttributes clientAttributes) throws QueryServiceException {

		log.info("Running queryByKey...");

		Map m_results = null;

		CommandRequest request = new CommandRequest();
		// Keys are sent as their toString forms in a list, so distinct keys can collide: Integer 1
		// and String "1" both become "1" and appear twice. keyValue must not be null.
		List keyStrings = new ArrayList();
		Iterator iter = keyValue.iterator();
		while (iter.hasNext()) {
			keyStrings.add(iter.next().toString());
		}
		request.setName("rds.queryByKey");
		HashMap map = new HashMap();
		map.put("Type", cacheId);
		map.put("IdentifierKey", keyName);
		map.put("IdentifierValue", keyStrings);
		map.put("clientAttributes", clientAttributes);
		request.setParameters(map);

		m_results = (Map) executeRequest(request);

		return this.convertListToSet(m_results);

	}

	/**
	 * Only a message equal to SUCCESS counts as success; FAILURE, any other text or a null message
	 * return false.
	 */
	private boolean checkResponse(ICommandResponse response) {
		if ("FAILURE".equals(response.getMessage())) {
			return false;
		} else if ("SUCCESS".equals(response.getMessage())) {
			return true;
		}

		return false;
	}

	/**
	 * This method will execute a request
	 * 
	 * @param request
	 * @return
	 */
	private Object executeRequest(CommandRequest request) throws QueryServiceException {
		log.info("Executing query from Region["+this.regionName+"]");
		// executeCommand builds the cache on first use and looks the region up by this name.
		CommandResponse response = (CommandResponse) cacheQuery.executeCommand(
				request,this.regionName);


		// Analyze the Command Response ;
		if (!checkResponse(response)) {

			log.info(request.getName() + "Query Execution failed for the reason -" +response.getException());
			// The response's exception becomes the cause, so callers can reach the server-side
			// reason through getCause.
			throw new QueryServiceException(request.getName() + " Query Execution failed", response.getException());

		}
		
		// A successful response with no data object yields null, which convertListToSet turns into
		// an empty map.
		return (Map) response.getDataObject();
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}
	/**
	 * Converts list values of the result map to sets; if a value is not a list,
	 * the results are returned unchanged.
	 * @param results
	 */
	private Map convertListToSet(Map results){		
		// Null or empty input yields this new empty map. Iteration order decides the outcome:
		// lists met before the first non-list value are converted, but then the original map is
		// returned whole with its lists unconverted.
		Map finalResults = new HashMap();
		if (results != null && results.size() > 0) {
			Set keys  = results.keySet();												
			Iterator it = keys.iterator();            
			while (it.hasNext()) {                                
				Object objnext = it.next();
				Object objValues = results.get(objnext);
				if (objValues instanceof List){                    
					// Converting drops duplicates and order, for example [A, A, B] becomes {A, B}.
					Set setValues = new HashSet((List)objValues);
					finalResults.put(objnext, setValues);
					log.info("I am instance of "+objValues.getClass().getName() +".Converting from List to Set");
				}
				else{
					finalResults = results;
					log.info("I am instance of "+objValues.getClass().getName() +"No conversion required");
					return finalResults;				
				}                   
			}     
		}      
		return finalResults;		
	}
}
