package com.tibco.tibrv;

/**
 * Stand-in for TIBCO Rendezvous' TibrvMsg, which can't be had: a message made from the bytes of
 * its wire form, which getAsBytes gives back.
 */
public class TibrvMsg {

    private final byte[] bytes;

    public TibrvMsg(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public byte[] getAsBytes() {
        return bytes.clone();
    }
}
