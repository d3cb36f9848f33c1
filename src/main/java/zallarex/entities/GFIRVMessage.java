/*
 * Pairs a Rendezvous message with the destination and transport kept by GFIBaseMessage;
 * GFIEntityFactory reads the message's bytes back into an entity.
 */
package zallarex.entities;

import com.tibco.tibrv.TibrvMsg;

/**
 * An entity as a Rendezvous message.
 */
public class GFIRVMessage extends GFIBaseMessage {

    private final TibrvMsg msg;

    public GFIRVMessage(TibrvMsg msg, String destination, String transport) {
        super(destination, transport);
        this.msg = msg;
    }

    public TibrvMsg getMsg() {
        return msg;
    }
}
