package com.ralbenia.rds.client.event.filters;

import com.ralbenia.refservices.cache.event.CacheEvent;

/**
 * AllMessageFilter is a filter class that is used to mean that
 *  no outbound event messages will be filtered.
 *
 */
public class AllMessageFilter implements MessageFilter{

    /**
	 * @param inBoundEvent
	 * @return Boolean value to mean that outbound event message will be published.
	 */
	public boolean filterMessage(CacheEvent inBoundEvent) {
		// Returns true for every event, so every inbound event reaches the registered listener;
		// nothing is ever filtered out.
		return true;
	}

    /**
     * Private, so the shared instance from getInstance is the only one.
     */
    private AllMessageFilter(){
    }

    private static final AllMessageFilter instance=new AllMessageFilter();

    /**
     * static method to access the instance of AllMessageFilter.
     */
    public static AllMessageFilter getInstance(){
        return instance;
    }
}
