package com.ralbenia.rds.client.config;

import org.apache.log4j.Logger;

/**
 * Manages the various configuration cache implementations available.
 *
 */
public class PropertyCacheManager {

    /** Field logger */
    private static final Logger logger = Logger.getLogger(PropertyCacheManager.class.getName());

    /**
     * Null until setConfigurationCache is called; the getter returns it unchanged.
     */
    private ConfigurationCacheImpl configurationCache;

    /**
     * Constructs a property cache manager.
     *
     */
    public PropertyCacheManager() {
        // Creates no cache; one must be supplied through setConfigurationCache.
        logger.info("Creating PropertyCacheManager");
    }

    /**
     * @return the configurationCache
     */
    public ConfigurationCacheImpl getConfigurationCache() {
        return configurationCache;
    }

    /**
     * @param configurationCache the configurationCache to set
     */
    public void setConfigurationCache(ConfigurationCacheImpl configurationCache) {
        logger.info("Setting configuration cache:" + configurationCache);
        this.configurationCache = configurationCache;
    }
}
