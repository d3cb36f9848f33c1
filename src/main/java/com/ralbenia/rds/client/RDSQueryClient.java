package com.ralbenia.rds.client;

import com.ralbenia.rds.client.exception.RDSClientInitializationException;
import com.ralbenia.rds.client.queryservice.RDSClientQueryServiceImpl;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Class that provides access to the rds client interface. The shared instance
 * is obtained through the <code>getInstance()</code> method.
 */
public class RDSQueryClient extends RDSClientQueryServiceImpl {
    private final static Logger logger = Logger.getLogger(RDSQueryClient.class.getName());
    
    private final static Object semaphore = new Object();
    private static volatile RDSQueryClient instance = null;
    
    /**
     * Gives log4j a console setup at INFO only when nothing has configured the root logger yet.
     */
    static
    {
    	if( !(Logger.getRootLogger().getAllAppenders().hasMoreElements()) )
    	{
    		BasicConfigurator.configure();
    		Logger.getRootLogger().setLevel(Level.INFO);
    	}
    }
    
    private RDSQueryClient() throws RDSClientInitializationException
    {
        super();
    }
    

    /**
     * Method that returns an instance of the RDSQueryClient properly configured.
     *
     * @return RDSQueryClient, the properly configured rds client object.
     * @throws RDSClientInitializationException, if a required system property is missing or the client cannot be initialized.
     */
    public static RDSQueryClient getInstance() throws RDSClientInitializationException
    {
        // Checked again inside the lock, so only one caller builds the shared instance.
        if (instance == null)
        {
        	synchronized (semaphore){
        		if (instance == null) {
        			// Blank or whitespace-only values count as missing. If any check fails,
        			// instance stays null and a later call tries again.
        			if (System.getProperty("rds.env") == null || System.getProperty("rds.env").trim().equals(""))
        			{
        				throw new RDSClientInitializationException("rds.env system property not specified.");
        			}
        			if (System.getProperty("rds.appid") == null || System.getProperty("rds.appid").trim().equals(""))
        			{
        				throw new RDSClientInitializationException("rds.appid system property not specified.");
        			}
        			if (System.getProperty("rds.apptitle") == null|| System.getProperty("rds.apptitle").trim().equals(""))
        			{
        				throw new RDSClientInitializationException("rds.apptitle system property not specified.");
        			}
        			String environment = System.getProperty("rds.env");
        			environment = environment.toUpperCase();
        			// The upper-cased environment is written back, so later readers of rds.env see
        			// the same value, for example "uat" becomes "UAT".
        			System.setProperty("rds.env", environment);
        			logger.debug("Creating NEW RDSQueryClient instance for Env["+environment+"]");
        			instance = new RDSQueryClient();
        		}
        	}
        }
        return instance;
    }
}
