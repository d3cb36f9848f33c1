package com.gemstone.gemfire.cache.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.List;

import standin.RDSGemfireServer;

/**
 * Stand-in for GemFire's client pool, which can't be had: the way of a client's regions to its
 * cache servers (host:port). The servers it reaches are those on this machine, where the stand-in
 * RDS GemFire server answers in the JVM; key and value cross as serialized bytes, as on the wire.
 */
public class Pool {
    private final String name;
    private final List<String> servers;

    public Pool(String name, List<String> servers) {
        this.name = name;
        this.servers = servers;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the value of the key on the first of the pool's servers that is on this machine
     */
    public Object get(Object key) {
        for (String server : servers) {
            if (isThisMachine(server.substring(0, server.lastIndexOf(':')))) {
                return copy(RDSGemfireServer.get(copy(key)));
            }
        }
        throw new IllegalStateException("No server of pool " + name + " can be reached: " + servers);
    }

    private static boolean isThisMachine(String host) {
        try {
            InetAddress address = InetAddress.getByName(host);
            return address.isLoopbackAddress() || NetworkInterface.getByInetAddress(address) != null;
        } catch (Exception e) {
            return false;
        }
    }

    private static Object copy(Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(value);
            }
            return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't serialize " + value, e);
        }
    }
}
