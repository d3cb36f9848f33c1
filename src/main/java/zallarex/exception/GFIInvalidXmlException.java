/*
 * Checked exception for XML parsing errors; its constructors pass message and cause to
 * GFIBaseException, which prefixes messages with the class name.
 */
package zallarex.exception;

/**
 * Use in xml parsing errors
 * 
 *
 */
public class GFIInvalidXmlException extends GFIBaseException {
    static final long serialVersionUID = 3432355157333124164L;

    public GFIInvalidXmlException() {}
    public GFIInvalidXmlException(String message) {
        super(message);
    }

    public GFIInvalidXmlException(String message, Throwable e) {
        super(message,e);
    }
}
