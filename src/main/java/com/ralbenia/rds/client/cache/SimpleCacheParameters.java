/*
 * Carries the index helper and cache id that SimpleCache.initialize reads.
 */
package com.ralbenia.rds.client.cache;

public class SimpleCacheParameters extends CacheParameters
{
    public IndexHelper idxH = null;

    public String cacheId = null;
}
