package com.ralbenia.rds.client.cache;

import com.ralbenia.rds.client.exception.CacheException;

/**
 * Base of the client's simple caches: objects are stored under a primary Index and can also be
 * found under alternate indexes. A cache is set up by initialize before any other call.
 */
public abstract class Cache {

    public Cache() {
    }

    public abstract void initialize(CacheParameters cp) throws CacheException;

    /** Stores obj under the indexes its helper derives from it. */
    public abstract boolean add(Object obj) throws CacheException;

    /** Replaces the object stored under primaryIndex. */
    public abstract boolean update(Index primaryIndex, Object obj) throws CacheException;

    public abstract Object delete(Index index) throws CacheException;

    /** Returns the object stored under the primary index, or null. */
    public abstract Object get(Index index) throws CacheException;

    /** Returns the objects stored under the alternate index, or null. */
    public abstract Object getAlternate(Index index) throws CacheException;

    public abstract boolean contains(Index index) throws CacheException;

    public abstract boolean containsAlternate(Index index) throws CacheException;

    public abstract void clear();

    public abstract int size();

    public abstract void stopCache();
}
