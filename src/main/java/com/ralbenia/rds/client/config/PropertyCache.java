package com.ralbenia.rds.client.config;

import com.ralbenia.rds.client.exception.RDSClientInitializationException;

/**
 * Defines the interface that clients need to implement configuration
 * caches that can store environment related data/parameters.
 */
public interface PropertyCache {

    /**
     * Method initialize
     *
     * @throws RDSClientInitializationException
     *
     */
    public void initialize() throws RDSClientInitializationException;

    /**
     * Method reloadCache
     *
     */
    public void reloadCache();

    /**
     * Method addUpdateProperty
     *
     * @param name
     * @param value
     *
     */
    public void addUpdateProperty(String name, Object value);

    /**
     * Method removeProperty
     *
     * @param name
     *
     */
    public void removeProperty(String name);

    /**
     * This method checks if the cache contains the specified property.
     *
     * @param name
     * @return boolean
     *
     */
    public boolean containsProperty(String name);

    /**
     * Method getPropertyValue
     *
     * @param name
     *
     * @return Object
     *
     */
    public Object getPropertyValue(String name);

    /**
     * Method getStringPropertyValue
     *
     * @param name
     *
     * @return String
     *
     */
    public String getStringPropertyValue(String name);

    /**
     * Method getIntPropertyValue
     *
     * @param name
     *
     * @return int
     *
     */
    public int getIntPropertyValue(String name);

    /**
     * Method addCacheEventListener
     *
     * @param pcel
     *
     */
    public void addCacheEventListener(PropertyCacheEventListener pcel);

    /**
     * Method removeCacheEventListener
     *
     * @param pcel
     *
     */
    public void removeCacheEventListener(PropertyCacheEventListener pcel);

}
