/*
 * Collects shared names for the client: configuration file names, Spring bean ids, property-key
 * prefixes and suffixes, EJB provider settings, key codes, change-type codes and security property
 * keys. Property keys are formed by joining a prefix, a group or provider name and a suffix. For
 * example, rds.client.ejbprovider.cache. plus a group plus .class is the key ProductUtil reads for
 * its class-to-group map.
 */
package com.ralbenia.rds.client.util;

public interface RDSClientConstants
{
    public static final String ALL_PRODUCTS_CACHE_ID = "All_Products";
    //Property file name
    public static final String PROPERTY_FILE = "RDS_ENVIRONMENT_APPID_APPTITLE.properties";
    //Configuration file name
    public static final String CONFIG_XML_FILE = "RDS_LOCATION_ENVIRONMENT_APPID_APPTITLE.xml";
    
    public static final String WORKSPACE_NAME = "RDS_ENVIRONMENT_APPID_APPTITLE_CLIENT";
    public static final String ALIAS_NAME = "RDS_CLIENT_ENVIRONMENT_APPID_APPTITLE_ALIAS"; 
    public static final String RDS_GEMFIRE = "RDS_GEMFIRE_";
    
    public static final String APP_CONTEXT_GEM_FILE = "GEM";
    
    /**
     * Concatenated with APP_CONTEXT_GEM_FILE between them, this prefix and suffix spell
     * applicationContext.GEM.xml.
     */
    public static final String APP_CONTEXT_FILE_PREFIX = "applicationContext.";
    public static final String APP_CONTEXT_FILE_SUFFIX = ".xml";
    public static final String CONFIGURATION_MANAGER_BEAN_ID = "configurationManager";
    public static final String QUERY_MANAGER_BEAN_ID = "queryManager";
    
    public static final String QUERYPROVIDER_ORDER_PROP="rds.client.queryprovider.order";
    public static final String QUERYPROVIDER_LIST_PROP_PREFIX="rds.client.queryprovider.";
    /**
     * Several prefixes share the value "rds.client.", and QUERYPROVIDER_CLASS_PROP_SUFFIX and
     * QUERYPROVIDER_CLASSTYPE_PROP_SUFFIX are both ".class", so different constant pairs can build
     * the same key.
     */
    public static final String QUERYPROVIDER_CLASS_PROP_PREFIX="rds.client.";
    public static final String QUERYPROVIDER_CLASS_PROP_SUFFIX=".class";
    public static final String QUERYPROVIDER_CACHE_PROP_PREFIX="rds.client.";  
    public static final String QUERYPROVIDER_CACHE_PROP_SUFFIX=".cache.";  
    public static final String QUERYPROVIDER_CACHETYPE_PROP_SUFFIX=".types";
    public static final String QUERYPROVIDER_NAMESPACE_PROP_PREFIX="rds.client.";
    public static final String QUERYPROVIDER_CLASSTYPE_PROP_SUFFIX=".class";
    /**
     * ProductUtil matches this suffix and the product-type method suffix as substrings after a
     * group name. That match is how it picks index-helper and product-type-method properties.
     */
    public static final String QUERYPROVIDER_INDEXHELPERTYPE_PROP_SUFFIX=".indexhelper";
    public static final String QUERYPROVIDER_PRODUCTTYPE_METHOD_PROP_SUFFIX=".producttype.method";
    public static final String EJB_PRODUCTTYPE_METHOD_PROP_PREFIX="rds.client.ejbprovider.cache.";
    public static final String DEFAULT_GFI_CONFIG_XML_FILE = "gfi-configuration-override.xml";
    
    public static final String EJB_QSPROVIDER_PROP_PREFIX="rds.client.";
    public static final String EJB_QSPROVIDER_URL_PROP_SUFFIX=".url";
    public static final String EJB_QSPROVIDER_EJBNAME_PROP_SUFFIX=".ejbName";
    public static final String EJB_QSPROVIDER_USER_PROP_SUFFIX=".user";
    public static final String EJB_QSPROVIDER_PASSWORD_PROP_SUFFIX=".password";

    
    /**
     * The class name of a JNDI initial context factory.
     */
    public static final String EJB_CONTEXTPROVIDER="weblogic.jndi.WLInitialContextFactory";

    public final static String CUSP_KEY ="CUSIP";
    public final static String FII_KEY ="FII";
    public final static String ACCOUNTID_KEY ="ACTI";
    public final static String MENOMIC_KEY ="MNEM";
    
    public static final String EMS_CONFIGXML_PROPERTY="rds.ems.configxml";
    public static final String EMS_WORKSPACE_PROPERTY="rds.ems.workspace";
    public static final String EMS_ALIAS_PROPERTY="rds.ems.alias";
    
    /**
     * Distinct codes 1 to 3 for inserted, updated and deleted entries.
     */
    public static final int INSERTED = 1;
    public static final int UPDATED = 2;
    public static final int DELETED = 3;
    
    //GFI Cache Properties
    public static final String GFICACHE_PREFIX = "rds.client.gficache.";
    /**
     * These suffixes follow GFICACHE_PREFIX and a cache name.
     */
    public static final String GFICACHE_CLASS_SUFFIX = ".class";
    public static final String GFICACHE_TYPE_SUFFIX = ".type";
    public static final String GFICACHE_INDEXHELPER_SUFFIX = ".indexhelper";
    public static final String GFICACHE_INDEXHELPER_REFLECTIONINDEX_SUFFIX = ".reflectionIndex";
    public static final String GFICACHE_INDEXHELPER_SUBENTITYINDEX_SUFFIX = ".subentityIndex";
	/**
	 * Unlike the other GFICACHE suffixes this one has no leading dot, so it joins the preceding
	 * text directly.
	 */
	public static final String GFICACHE_SUPPORTEDCACHENAMES_SUFFIX = "supportedCacheNames";
    public static final String CACHE_NAME_TO_SRCSYS = "cacheNameToSrcSys";
    public static final String RDSCLIENT_EXTENDABLEOBJECT_SECURITY_KEY = "SECURITY";
    public static final String RDSCLIENT_SECURITY_APPID_KEY = "rds.appid";
    public static final String RDSCLIENT_SECURITY_APPTITLE_KEY = "rds.apptitle";

}
