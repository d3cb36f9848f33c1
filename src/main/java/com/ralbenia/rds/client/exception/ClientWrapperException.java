package com.ralbenia.rds.client.exception;

/**
 * Unchecked exception for a failure inside a client wrapper, such as the profiles wrapper failing
 * to reach the client or a query naming a field that does not exist.
 */
public class ClientWrapperException extends RuntimeException {

    public ClientWrapperException(String msg) {
        super(msg);
    }

    public ClientWrapperException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
