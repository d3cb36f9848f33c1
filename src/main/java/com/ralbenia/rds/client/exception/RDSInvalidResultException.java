/*
 * Checked exception carrying only a message, for an invalid query result.
 */
package com.ralbenia.rds.client.exception;

public class RDSInvalidResultException extends Exception {
    public RDSInvalidResultException(String msg){
        super(msg);
    }
}
