package zallarex.connections;

/**
 * thrown when a connection cannot be created, used or released
 */
public class GFIConnectionException extends Exception {

    private static final long serialVersionUID = 2348675971232052280L;

    /** creates a connection exception based on a string message
     */

    GFIConnectionException(java.lang.String s){
        super(s);
    }

    /** creates a connection exception based on an exception message
     */

    GFIConnectionException(java.lang.Exception s){
        // The cause is kept only as its toString() text, so the original exception is not chained
        // as a cause.
        super(s.toString());
    }

}
