/*
 * Checked exception carrying only a message, for a query with no result.
 */
package com.ralbenia.rds.client.exception;

public class RDSNoResultException extends Exception {
    public RDSNoResultException(String msg){
        super(msg);
    }
}
