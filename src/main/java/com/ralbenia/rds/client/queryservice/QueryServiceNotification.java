package com.ralbenia.rds.client.queryservice;

import com.ralbenia.rds.client.event.RDSEventListener;
import com.ralbenia.rds.client.event.filters.MessageFilter;

/**
 * <p>
 * Query Notification interface is shared between client and server side components.
 * </p>
 */
public interface QueryServiceNotification {

    /**
     * Register a listener for notification on an entity cache.
     *
     * @see #removeListener(int, RDSEventListener)
     * @param cacheId cache for cache or data type to be registered for notification
     * @param listener listener to be notified on entity update.
     * @param filter messages filter
     */
    public void registerListener(int cacheId, RDSEventListener listener, MessageFilter filter);

    /**
     * Remove given listener for given cache ID.
     * @param cacheId cache to be de-registered for notification
     * @param listener listener to be removed.
     */
    public void removeListener(int cacheId, RDSEventListener listener);
}
