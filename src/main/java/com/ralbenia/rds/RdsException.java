package com.ralbenia.rds;

import java.io.Serializable;

/**
 * <P>Checked exception for RDS operations.
 */
public class RdsException extends Exception implements Serializable {
    /**
     * Fixed version so serialized instances stay compatible until this value is changed
     * deliberately.
     */
    private static final long serialVersionUID = 1L;


    /**
     * Creates a new RdsException with a null, empty or non-empty
     * reason.
     * @param reason the reason for the exception.
     */
    public RdsException(String reason)
    {
        super(reason);
    }

    /**
     * Creates  a new RdsException with a null, empty or non-empty
     * reason.
     * @param reason the reason for the exception.
     * @param rootCause the origin cause of the exception.
     */
    public RdsException(String reason, Throwable rootCause)
    {
        super(reason, rootCause);
    }

    /**
     * Leaves the message and cause null.
     */
    public RdsException() {}
}
