/*
 * Loads client configuration properties and documents from the configuration service through a
 * GFIConfiguration instance, and retries calls that fail. The constructor resolves the
 * environment, derives the workspace and alias names from templates, and finds the configuration
 * file URL on the context class path, preferring an override file. initializeDataProvider then
 * builds configDP from that URL. Every later lookup goes through configDP and, when it fails,
 * rebuilds configDP and tries again. The workspace, alias and URL are fixed at construction and
 * shared by all lookups.
 */
package com.ralbenia.rds.client.config.providers;

import com.ralbenia.rds.client.exception.RDSClientInitializationException;
import com.ralbenia.rds.client.util.SpringUtils;
import com.ralbenia.rds.client.util.StringUtils;

import zallarex.config.GFIConfiguration;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class GFIConfigDataProvider implements ConfigurationDataProvider {

	   /**
	    * Sets up log4j with a console configuration at INFO only when the root logger has no
	    * appenders, so a setup the host already made is kept. It runs before the logger field
	    * below is created.
	    */
	   static 
	   {
		   if (!Logger.getRootLogger().getAllAppenders().hasMoreElements())
		   {
			   BasicConfigurator.configure();
			   Logger.getRootLogger().setLevel(Level.INFO);
		   }
	   }
	   
	   private static final Logger logger = Logger.getLogger(GFIConfigDataProvider.class);
	   
	   private String environment = null;
	   private String workspaceName = null;
	   private String aliasName = null;
	   private URL configFileURL = null;
	   /**
	    * Stays null until initializeDataProvider runs, and every lookup method uses it.
	    */
	   private GFIConfiguration configDP;
	   	   
	   public GFIConfigDataProvider() throws RDSClientInitializationException {

	      environment = SpringUtils.getEnvironment();
		   
		  logger.info("Initializing GFIConfigDataProvider for environment: " + environment);
		   
	      // Errors in the block below, such as no configuration file on the classpath, are logged and
	      // rethrown too.
	      if (StringUtils.isNullOrEmpty(environment)) {
	         throw new RDSClientInitializationException("System property rds.env is not specified or null");
	      }
	      
	      try {
             // The same environment value is substituted into each template, so the workspace, the
             // alias and the fallback file name all change with the environment.
             this.workspaceName = StringUtils.substituteEnvAppIdTitle(
                    "RDS_ENVIRONMENT_APPID_APPTITLE_CLIENT", environment);
	        
	        logger.info("Configuration Service workspace name is:" + workspaceName);
	        
            this.aliasName  = StringUtils.substituteEnvAppIdTitle("RDS_CLIENT_ENVIRONMENT_APPID_APPTITLE_ALIAS", environment);
            logger.info("Configuration Service alias name is:" + aliasName);

            /**
             * This file could contain overrides of the default configuration
             */
            String configFile = "gfi-configuration-override.xml";
            logger.info("First checking for Default Configuration Service file:" + configFile);
            
	        // Looked up through the constructing thread's context class loader. A null URL means
	        // the override file is absent, and the environment-specific file is tried next.
	        configFileURL = Thread.currentThread().getContextClassLoader().getResource(configFile);
	        logger.info("Default Configuration Service file URL is:" + configFileURL);
            
            if (configFileURL == null) {
               configFile = StringUtils.substituteEnvAppIdTitle(
                      "RDS_LOCATION_ENVIRONMENT_APPID_APPTITLE.xml", environment);
               logger.info("Using environment based Configuration Service file:" + configFile);

               configFileURL = Thread.currentThread().getContextClassLoader().getResource(configFile);
            
               if (configFileURL == null) {
                  throw new RDSClientInitializationException("Unable to locate configuration file:" + configFile);
               }
            }

	      }
	      catch (Exception e)
	      {
	         logger.error("Failed to create an instance of GFIConfiguration", e);
	         throw new RDSClientInitializationException("Failed to create an instance of GFIConfiguration", e);
	      }
	   }
	   
	   /**
	    * Must run after construction and before lookups, and it is called again after each failed
	    * lookup. If it has not run, configDP is null, so the first attempt throws and the catch
	    * block initializes configDP before retrying.
	    */
	   public void initializeDataProvider() throws Exception {
	       configDP = GFIConfiguration.getInstance(configFileURL);
	   }

	   public String getEnvironment() {
	      return environment;
	   }
	   
	   public boolean supportUpdates()
	   {
		  // Always true, so callers that follow the interface reload properties on every
		  // getAllItems call.
		  return true;
	   }
	   
	   public Properties getAllItems() 
	   {
		   return getAllItems(CONFIG_SVC_RETRIES_COUNT);
	   }
	   
	   /**
	    * Retries by recursion. With retries=3 there are at most three attempts, and each failure
	    * is followed by an attempt to rebuild configDP. After the third failure, the call with
	    * retries=0 returns null instead of throwing. A failed rebuild is only logged, so the next
	    * attempt may fail again.
	    */
	   public Properties getAllItems(int retries) 
	   {
		   if ( retries > 0 ) 
		   {
			   try {
				   return configDP.getPropertiesByAlias(workspaceName, aliasName);
			   } catch(Exception e){
				   logger.error("Failed to load properties using GFIConfiguration");
				   logger.info("Attempting again to load properties using GFIConfiguration");
				   try {
					   initializeDataProvider();
				   }
				   catch (Exception ex){
					   logger.error("Exception while attempting to reinitialize config data provider:", ex);
				   }
				   return getAllItems(retries - 1);
			   }
		   }
		   else {
			   return null;
		   }
	   }
	   
	   public InputStream getDocumentViaFileName(String fileName)
	   {
	       // A null or empty name returns null without contacting the service.
	       if ((fileName != null) && (fileName.length() != 0)) {
	           return getDocumentViaFileName(fileName, CONFIG_SVC_RETRIES_COUNT );
	       }
	       else {
	       	   return null;
	       }
	   }

	   /**
	    * Opens the first returned URL that can be read and skips URLs that fail to open without
	    * logging. Only a failure of getDocumentURL_WS itself triggers a rebuild and retry, so an
	    * empty URL array, or URLs that all fail to open, give null with no retry. The caller owns
	    * the returned stream and must close it.
	    */
	   private InputStream getDocumentViaFileName(String fileName, int retries)
	   {
	       InputStream rtnInputStream = null;
		   if ( retries > 0 ) 
		   {
		       try
		       {
		           URL[] urls = configDP.getDocumentURL_WS(workspaceName, fileName);
		           for (int i = 0; i < urls.length; i++)
		           {
		               try
		               {
		                   rtnInputStream = urls[i].openStream();
		                   break;
		               }
		               catch (Exception e)
		               {
		                   continue;
		               }
		           }
		       }
			   catch(Exception e){
				   logger.error("Failed to download document using GFIConfiguration");
				   logger.info("Attempting again to download document using GFIConfiguration");
				   try {
					   initializeDataProvider();
				   }
				   catch (Exception ex){
					   logger.error("Exception while attempting to reinitialize config data provider:", ex);
				   }
				   return getDocumentViaFileName(fileName, retries - 1);
			   }
		   }

		   // Null here means either that all retries were used up or that no URL could be opened.
		   return rtnInputStream;
	   }
	   
	   /**
	    * After a failure the data provider is re-initialized and the given workspace and alias are
	    * asked once more; a second failure is thrown.
	    */
	   public Properties getPropertiesByAlias(String workspaceName, String aliasName) throws Exception
	   {
		   int retries = 3;
		   if ( retries > 0 ) 
		   {
			   try {
				   return configDP.getPropertiesByAlias(workspaceName, aliasName);
			   } catch(Exception e){
				   logger.error("Failed to load properties using GFIConfiguration");
				   logger.info("Attempting again to load properties using GFIConfiguration");
				   try {
					   initializeDataProvider();
				   }
				   catch (Exception ex){
					   logger.error("Exception while attempting to reinitialize config data provider:", ex);
				   }
				   return configDP.getPropertiesByAlias(workspaceName, aliasName);
			   }
		   }
		   else {
			   return null;
		   }
	   }
	 
}
