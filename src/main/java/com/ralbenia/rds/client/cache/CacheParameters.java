package com.ralbenia.rds.client.cache;

/**
 * Settings passed to Cache.initialize; subclasses carry what their cache needs.
 */
public abstract class CacheParameters {
}
