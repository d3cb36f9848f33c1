package com.ralbenia.rds.client.config.providers;

import java.io.InputStream;
import java.util.Properties;

/**
 * Source of client configuration for one environment. It supplies all properties at once and named
 * documents. Implementations say whether properties are re-read on every call.
 */
public interface ConfigurationDataProvider {

   public Properties getAllItems();
   
   /**
    * The caller gets an open stream and should close it when done.
    */
   public InputStream getDocumentViaFileName(String fileName);
   
   /** 
    * Used to check if the property update is enabled. If the value of this method
    * is set to true, the client should retrieve and update the property values, 
    * everytime getAllItems is called. If it's false, will load items only the 
    * first time. 
    * @return
    */
   public boolean supportUpdates();
   
   /** 
    * Returns the Environment this Provider is linked to.
    * @return
    */
   public String getEnvironment();
   
   /**
    * system property defined interval to check for configuration property updates
    */
   public static String UPDT_INTERVAL_PROPERTY = "rds.config.update.interval";
   
   /**
    * Property used in configuration files to set a list of environments for which a particular 
    * property can be set with a new value. (ex: rds.ems.subject=RDS.CACHEEVENTS.TEST.CMI)
    */
   public static String SUPPORTED_ENVIRONMENTS_PROPERTY = "rds.supported.environments";
   
   /**
    * configuration service retry times for retrieving property items
    */
   public static int CONFIG_SVC_RETRIES_COUNT = 3;

}
