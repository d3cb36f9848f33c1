package zallarex.messaging;

/**
 * Turns transport messages into objects and objects into transport messages.
 */
public interface GFIMessageTransformer {

    /**
     * Called by the subscriber once its transport objects exist.
     */
    void setTransportObjectRetriever(GFITransportObjectRetriever retriever);

    Object transformToObject(Object message) throws GFIMessengerException;

    Object transformToTransportMessage(Object object) throws GFIMessengerException;
}
