package com.ralbenia.rds.client;

import com.ralbenia.rds.client.exception.RDSClientInitializationException;
import com.ralbenia.rds.client.queryservice.RDSClientQueryServiceImpl;

import java.util.HashMap;

/**
 * This class is to provide the ability to query rds from multiple environments.
 * One client is kept per environment, e.g. RDSMutiClient.getInstance("PROD").
 */
public class RDSMutiClient extends RDSClientQueryServiceImpl{
	
	private static HashMap mutiClients = new HashMap();
	
    /**
     * Guards the map of per-environment clients: every read and the creation of a client.
     */
    private static Object lock = new Object();
	
	private RDSMutiClient() throws RDSClientInitializationException{
        super();
	}
	
	/**
	 * Keys are upper-cased, so "prod" and "PROD" share one client. A null environment throws
	 * NullPointerException.
	 */
	public static RDSMutiClient getInstance(String environment)  throws RDSClientInitializationException
	{
		// convert environment to upper case
		environment = environment.toUpperCase();
		
        if (getRDSClient(environment) == null)
        {
        	// Checked again under the lock so that two racing callers do not both build a client.
        	synchronized (lock){
                if (getRDSClient(environment) != null){
                	return getRDSClient(environment);
                }
                
                // rds.env is overwritten for the whole JVM before construction and stays set to
                // the last environment created.
                System.setProperty("rds.env", environment.toUpperCase());
                RDSMutiClient instance =  new RDSMutiClient();
                mutiClients.put(environment, instance);
                
                return instance;
        	}	   	
        }
        else
        {
            return getRDSClient(environment);
        }
	}
	
	private static RDSMutiClient getRDSClient(String env){
		synchronized (lock){
			return (RDSMutiClient) mutiClients.get(env);
		}
	}
}
