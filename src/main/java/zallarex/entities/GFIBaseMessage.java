package zallarex.entities;

/**
 * An entity as a message of some transport (see GFIEntityFactory): the destination it came
 * from and the name of the transport.
 */
public abstract class GFIBaseMessage {

    private final String destination;
    private final String transport;

    protected GFIBaseMessage(String destination, String transport) {
        this.destination = destination;
        this.transport = transport;
    }

    public String getDestination() {
        return destination;
    }

    public String getTransport() {
        return transport;
    }
}
