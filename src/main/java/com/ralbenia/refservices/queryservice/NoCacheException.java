package com.ralbenia.refservices.queryservice;

/**
 * Thrown to indicate if a cache id is not registered in the system
 * 
 */
public class NoCacheException extends QueryServiceException {

	private static final long serialVersionUID = 1L;
	private Object cacheId = null;

	/**
	 * The id is kept as given and shown in the message through string concatenation.
	 */
	public NoCacheException(Object cacheId) {
		super("No cache " + cacheId + " found");
		this.cacheId = cacheId;
	}

	public Object getCacheId() {
		return cacheId;
	}
}
