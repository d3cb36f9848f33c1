/*
 * Callback that receives completed asynchronous query result sets.
 */
package com.ralbenia.rds.client.event;

import com.ralbenia.rds.client.util.RdsQueryResultSet;

public interface AsynEventListener {
	public void processEvent(RdsQueryResultSet result);
}
