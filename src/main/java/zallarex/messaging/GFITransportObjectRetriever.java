package zallarex.messaging;

/**
 * Gives the objects of a transport by number: 1 is the JMS Session.
 */
public interface GFITransportObjectRetriever {

    Object getTransportObject(int type);
}
