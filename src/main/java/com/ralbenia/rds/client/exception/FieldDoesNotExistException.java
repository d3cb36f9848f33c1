/*
 * ClientWrapperException for a missing field, built from a message alone or from a message with
 * its cause.
 */
package com.ralbenia.rds.client.exception;

public class FieldDoesNotExistException extends ClientWrapperException {
    public FieldDoesNotExistException(String msg){
        super(msg);
    }

    public FieldDoesNotExistException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
