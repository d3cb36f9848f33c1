package com.gemstone.gemfire.cache.client;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.List;

import standin.RDSGemfireServer;
import standin.RDSServer;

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
                return RDSServer.copy(RDSGemfireServer.get(RDSServer.copy(key)));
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
}
