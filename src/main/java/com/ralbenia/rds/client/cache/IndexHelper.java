package com.ralbenia.rds.client.cache;

/**
 * Derives the indexes of the objects a simple cache stores.
 */
public abstract class IndexHelper {

    public IndexHelper() {
    }

    /** Returns the index an object is stored under. */
    public abstract Index getPrimaryIndex(Object obj);
}
