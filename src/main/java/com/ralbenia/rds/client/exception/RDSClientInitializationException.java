/*
 * Checked exception for failed client setup, built from a message alone or from a message with its
 * cause.
 */
package com.ralbenia.rds.client.exception;

public class RDSClientInitializationException extends Exception{
    protected static final long serialVersionUID = 1L;

    public RDSClientInitializationException(String msg){
        super(msg);
    }

    public RDSClientInitializationException(String msg, Throwable cause){
        super(msg, cause);
    }

}
