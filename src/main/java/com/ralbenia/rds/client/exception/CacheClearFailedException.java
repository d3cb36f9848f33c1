/*
 * Exception for a failed local cache clear. Both constructors put a fixed prompt before the
 * caller's message, with or without a cause.
 */
package com.ralbenia.rds.client.exception;

public class CacheClearFailedException extends CacheException{
	private static final long serialVersionUID = 924101545869577556L;
	private static final String PROMPT ="Exception when clean local cache ";
    public CacheClearFailedException(String message, Throwable cause) {
        super(PROMPT+message, cause);
    }

    public CacheClearFailedException(String message) {
        super(PROMPT+message);
    }

}
