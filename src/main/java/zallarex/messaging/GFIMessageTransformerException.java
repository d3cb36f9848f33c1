package zallarex.messaging;

/**
 * A transformer failed on a message.
 */
public class GFIMessageTransformerException extends GFIMessengerException {

    public GFIMessageTransformerException(Throwable cause) {
        super(cause);
    }
}
