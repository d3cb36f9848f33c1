/*
 * Callback for cache events that pass the filter registered for the listener.
 */
package com.ralbenia.rds.client.event;

import com.ralbenia.refservices.cache.event.CacheEvent;

public interface RDSEventListener {
    public void processEvent(CacheEvent event);
}
