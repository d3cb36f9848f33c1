/*
 * Sends a command request to a named region of the shared GemFire cache and returns the response,
 * using the request itself as the key of a region get.
 */
package com.ralbenia.refservices.queryservice.gemfire;

import com.citi.rds.entity.ICommandRequest;
import com.citi.rds.entity.ICommandResponse;
import com.gemstone.gemfire.cache.Region;

import org.apache.log4j.Logger;

public class GemfireCacheQuery {

		private final static Logger log = Logger
				.getLogger(GemfireCacheQuery.class);
		private Region commandRegion;
		/**
		 * Executes the command on the backend server and returns the result
		 * in Command Response
		 * 
		 * @param cmdRequest
		 * @return
		 */
		@SuppressWarnings("unchecked")
		public ICommandResponse executeCommand(ICommandRequest cmdRequest,String regionName) {
			ICommandResponse cmdResponse = null;
			
			// Looked up on each call, which also builds the cache on first use; close acts on the
			// region from the latest call, so it needs one first.
			commandRegion = GemfireCache.getInstance().getCache().getRegion(regionName);
			cmdResponse = (ICommandResponse) commandRegion.get(cmdRequest);
			log.info("I am done and returning with results ");
			return cmdResponse;
		}
		
		
		public void close()
		{
			commandRegion.close();
		}
}
