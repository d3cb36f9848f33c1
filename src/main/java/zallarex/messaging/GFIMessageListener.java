package zallarex.messaging;

/**
 * Receives what a GFISubscriber gets: each message as its transformer made it, and the failures.
 */
public interface GFIMessageListener {

    void onMessage(Object message);

    /**
     * A lost connection comes as GFIMessengerSystemException, a message the transformer failed on
     * as GFIMessageTransformerException.
     */
    void onException(Exception exception);
}
