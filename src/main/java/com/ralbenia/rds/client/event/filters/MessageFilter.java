package com.ralbenia.rds.client.event.filters;

import com.ralbenia.refservices.cache.event.CacheEvent;

/**
 * Decides for each event whether a registered listener receives it; true means the event passes.
 */
public interface MessageFilter {

	/**
	 * Check whether the specified outbound eventmessage should be processed.
	 * @param inBoundEvent published event.
	 */
	public boolean filterMessage(CacheEvent inBoundEvent);
}
