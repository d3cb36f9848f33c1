package com.ralbenia.rds.client.exception;

/**
 * Checked exception for a failure of the client's local cache; the cause form keeps the
 * underlying failure for the stack trace.
 */
public class CacheException extends Exception {

    public CacheException(String msg) {
        super(msg);
    }

    public CacheException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
