/*
 * Contract for receiving a single cache event message.
 */
package com.ralbenia.rds.client.event;

import com.ralbenia.refservices.cache.event.CacheEvent;

public interface RDSEventSubscriber {
    public void onMessage(CacheEvent event);

}
