package com.ralbenia.rds.client.util;

import com.ralbenia.rds.client.config.PropertyCacheManager;
import com.ralbenia.rds.client.queryservice.QueryManagerInf;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * SpringUtils 
 * This is a utility class that helps in loading the particular spring configuration file
 */
public class SpringUtils {
    
    private static final Logger logger = Logger.getLogger(SpringUtils.class.getName());
     private static String environment;
    private static Map appContexts = new HashMap(); //ApplicationContext
    
    /**
     * Getter for property env.
     * @return Value of property env.
     */
    public static String getEnvironment() {
        return environment;
    }      
    
    /**
     *  Method getLocation
     * 
     * Return the location string, for pulling the configurations specific to the location.
     * 
     * @return String	rds.location system property , set by the jvm
     */    
    public static String getLocation() {
        String location = System.getProperty("rds.location");
        if (location == null || "NY".equalsIgnoreCase(location)) {
            return "";
        } else {
            return location.toUpperCase();
        }
    }
    
    /**
     * Method getClientType
     *
     * Return the client type, defaults to RDSGF for LN and RDSWL otherwise
     *
     * @return String
     */
    public static String getClientType() {

        String clientType = System.getProperty("rds.client.type");
        String location = getLocation();
        if (clientType == null) {
            if ("LN".equals(location)) {
                clientType = "RDSGF";
            } else {
                clientType = "RDSWL";
            }
        }
        return clientType.toUpperCase();
    }
    
    /**
     * Method getQueryManager
     * 
     * @return QueryManagerInf
     */
    public static QueryManagerInf getQueryManager() {
        ApplicationContext appContext = getAppContext();
        return (QueryManagerInf) appContext.getBean("queryManager");
        
    }
    
    /**
     * Method getPropertyCacheManager
     * 
     * @return PropertyCacheManager
     */
    public static PropertyCacheManager getPropertyCacheManager() {
        ApplicationContext appContext = getAppContext();
        return (PropertyCacheManager) appContext.getBean("configurationManager");
        
    }
    
     /**
     * Method getAppContext
     * 
     * @return ApplicationContext
     */
    private static synchronized ApplicationContext getAppContext() {
        ApplicationContext context = null;
        try {
            environment = System.getProperty("rds.env");
            environment = environment.toUpperCase();
            
            context = (ApplicationContext)appContexts.get(environment);
            
            
            
            if (context == null) {
                if ("RDSGF".equals(getClientType())) {
                    context = new ClassPathXmlApplicationContext("applicationContext.GEM.xml");
                } else {
                    context = new ClassPathXmlApplicationContext("applicationContext." + environment + ".xml");
                }
                appContexts.put(environment, context);
            }
            
        } catch (Throwable e) {
            logger.error("Exception while creating SpringUtils instance", e);
            throw new IllegalStateException("Exception while creating SpringUtils instance", e);
        }
        return context;
    }
}
