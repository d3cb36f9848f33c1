package com.ralbenia.refservices.query;

/**
 * Thrown by RDSQueryParser for any query text it cannot read, null included.
 */
public class ParseException extends Exception {
    public ParseException(String message) {
        super(message);
    }
}
