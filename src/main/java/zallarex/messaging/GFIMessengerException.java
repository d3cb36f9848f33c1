package zallarex.messaging;

/**
 * A failure of the messaging layer.
 */
public class GFIMessengerException extends Exception {

    public GFIMessengerException(Throwable cause) {
        super(cause);
    }

    /**
     * Returns the throwable itself if it is a GFIMessengerException, else one wrapping it.
     */
    public static GFIMessengerException createGFIMessengerException(Throwable cause) {
        return cause instanceof GFIMessengerException
            ? (GFIMessengerException) cause : new GFIMessengerException(cause);
    }
}
