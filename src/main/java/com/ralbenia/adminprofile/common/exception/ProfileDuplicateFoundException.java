package com.ralbenia.adminprofile.common.exception;

/**
 * Checked exception, so callers must catch or declare it. Use the two-argument form to keep the
 * underlying failure in the stack trace.
 */
public class ProfileDuplicateFoundException extends Exception
{

    /**
     * Initializes this <code>ProfileDuplicateFoundException</code> with a
     * detail message.
     * 
     * @param msg the detail message.
     */
    public ProfileDuplicateFoundException(final String msg)
    {
        super(msg);
    }

    /**
     * Initializes this <code>ProfileDuplicateFoundException</code> with a
     * detail message and a root cause.
     * 
     * @param msg the detail message.
     * @param rootCause the causing throwable.
     */
    public ProfileDuplicateFoundException(final String msg,
            final Throwable rootCause)
    {
        super(msg, rootCause);
    }
}
