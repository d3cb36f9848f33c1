package zallarex.exception;

/**
 * The GFIBaseException class defines base class for all custom exceptions in ZALLAREX.
 *
 */

public abstract class GFIBaseException extends Exception {
    /**
     * Fixed so that stored serialized instances stay readable; changing it breaks their
     * deserialization.
     */
    private static final long serialVersionUID = -8196415054483412841L;

    /**
     * This method creates new exception with passed text
     *
     * @param exceptionText text of an exception
     */
    public GFIBaseException(String exceptionText) {
        super(exceptionText);
    }

    /**
     * This method creates new exception
     */
    public GFIBaseException() {
        super();
    }

    /**
     * This method creates new exception with passed text and nested exception.
     * 
     * @param exceptionText
     * @param nestedException
     */
    public GFIBaseException(String exceptionText, Throwable nestedException) {
        super(exceptionText);
        // The nested exception is kept in its own field, not passed to Throwable as the cause, so
        // getCause() does not return it.
        setNestedException(nestedException);
    }

    /**
     * Show stack trace and stack trace of nested exception (if any).
     */
    public void printStackTrace() {
        super.printStackTrace();
        Throwable nestedException = getNestedException();
        if (nestedException != null) {
            // This header and the nested trace go to System.out, while super.printStackTrace()
            // writes to System.err.
            System.out.println("\nNested exception is:\n");
            nestedException.printStackTrace();
        }
    }

    /**
     * Get exception text prefixed with the exception class name.
     */
    public String getMessage() {
        // With the no-arg constructor, super.getMessage() is null, giving "ClassName: null".
        StringBuffer buf = new StringBuffer(getClass().getName());
        buf.append(": ");
        buf.append(super.getMessage());
        return buf.toString();
    }

    public String toString() {
        // Built from getMessage() directly, because Throwable.toString() would prefix the class
        // name a second time.
        StringBuffer buf = new StringBuffer(getMessage());
        Throwable nestedException = getNestedException();
        if (nestedException != null)
            buf.append(" [Nested Exception is: " + nestedException.toString() + "]");
        return buf.toString();
    }


    private void setNestedException(Throwable nestedException) {
        this._nestedException = nestedException;
    }

    /**
     * Get nested exception thrown while working on original(current) exception
     */
    public Throwable getNestedException() {
        return _nestedException;
    }

    /**
     * Nested exception of a current exception
     */
    private Throwable _nestedException = null;
}
