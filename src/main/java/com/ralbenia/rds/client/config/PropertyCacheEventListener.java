package com.ralbenia.rds.client.config;

/**
 * Class PropertyCacheEventListener.
 */
public interface PropertyCacheEventListener {

    /**
     * Method propertyUpdated
     *
     * @param pce
     *
     */
    public void propertyUpdated(PropertyCacheEvent pce);

    /**
     * Method propertyAdded
     *
     * @param pce
     *
     */
    public void propertyAdded(PropertyCacheEvent pce);

    /**
     * Method propertyRemoved
     *
     * @param pce
     *
     */
    public void propertyRemoved(PropertyCacheEvent pce);

}
