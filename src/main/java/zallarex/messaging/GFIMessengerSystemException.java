package zallarex.messaging;

/**
 * The connection of a subscriber was lost.
 */
public class GFIMessengerSystemException extends GFIMessengerException {

    public GFIMessengerSystemException(Throwable cause) {
        super(cause);
    }
}
