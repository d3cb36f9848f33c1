/*
 * Implements MessageFilter by returning false for each event, null included, so no event passes
 * this filter.
 */
package com.ralbenia.rds.client.event.filters;

import com.ralbenia.refservices.cache.event.CacheEvent;

public class NonMessageFilter implements MessageFilter{

    /* (non-Javadoc)
	 * @see com.ralbenia.rds.client.event.filters.MessageFilter#filterMessage(com.ralbenia.refservices.cache.event.CacheEvent)
	 */
	public boolean filterMessage(CacheEvent inBoundEvent) {
		return false;
	}
}
