package com.gemstone.gemfire.distributed;

import java.util.Properties;

/**
 * Stand-in for GemFire's distributed system, which can't be had: this JVM's membership, made
 * from its properties (name, mcast-port, license settings).
 */
public class DistributedSystem {
    private final Properties properties;

    private DistributedSystem(Properties properties) {
        this.properties = properties;
    }

    public static DistributedSystem connect(Properties properties) {
        return new DistributedSystem(properties);
    }

    public void disconnect() {
        properties.clear();
    }
}
