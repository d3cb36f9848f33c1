package com.ralbenia.rds.client.cache;

import com.ralbenia.rds.client.exception.CacheClearFailedException;
import com.ralbenia.rds.client.exception.CacheException;

import zallarex.cache.GFICacheListener;
import zallarex.entities.GFIBaseEntity;

import java.util.List;
import java.util.Set;

/**
 * The client's local cache as the query manager uses it: entities the server returns are added,
 * and key lookups are tried here before the server is asked.
 */
public interface CacheManager {

    /**
     * Adds the entity, or replaces the one with the same id, in the cache of its type.
     *
     * @param e the entity
     * @param notify whether the cache's listeners are told
     */
    public void addUpdate(GFIBaseEntity e, boolean notify);

    /**
     * Returns the cached entities of the cache type (a cache name pattern such as "*Products")
     * whose cacheKey is one of cacheValues; "entity_id" looks entities up by id.
     *
     * @throws CacheException if the cache type has no local cache, or a select over one fails
     */
    public List execSelect(Object cacheType, Object cacheKey, Set cacheValues) throws CacheException;

    /**
     * Registers a listener for the add, update and delete events of the caches of the cache type.
     */
    public void addCacheListener(String cacheType, GFICacheListener cacheListener) throws CacheException;

    /**
     * Removes a listener registered with addCacheListener.
     */
    public void removeCacheListener(String cacheType, GFICacheListener cacheListener) throws CacheException;

    /**
     * Empties every local cache.
     */
    public void clearCaches() throws CacheClearFailedException;

    /**
     * Empties the cache of one entity type and source system.
     */
    public void clearCache(int entityType, String srcSys) throws CacheClearFailedException;
}
