package com.ralbenia.rds.client.cache;

import java.util.Vector;

/**
 * Abstract class SimpleIndexHelper extends/inherits from IndexHelper
 *
 * This abstract class and it's methods is to be implemented by clients wishing
 * to utilize the simple cache implementation for normalized models.
 * All normalized model domain objects that will be cached via the simple
 * cache method must have a corresponding SimpleIndexHelper implementation.
 *
 *
 */
public abstract class SimpleIndexHelper extends IndexHelper
{
    public SimpleIndexHelper()
    {
        super();
    }

    /**
     * A null result makes SimpleCache.add fall back to getReflectionIndexList.
     */
    public abstract Vector getAltIndexList(Object obj);

    /**
     * Only consulted when getAltIndexList returns null; null here means no alternate indexes.
     */
    public abstract Vector getReflectionIndexList(Object obj);


}
