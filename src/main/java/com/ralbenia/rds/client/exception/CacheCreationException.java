/*
 * Checked exception carrying only a message, for failed cache creation.
 */
package com.ralbenia.rds.client.exception;

public class CacheCreationException extends Exception{

    public CacheCreationException(String msg){
        super(msg);
    }
}
