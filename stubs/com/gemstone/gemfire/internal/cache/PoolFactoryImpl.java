/*
 * Gathers pool settings; create registers the pool by name.
 */
package com.gemstone.gemfire.internal.cache;

import com.gemstone.gemfire.cache.client.Pool;
import com.gemstone.gemfire.cache.client.PoolManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for GemFire's pool factory, which can't be had: the settings and servers (host:port) of
 * a connection pool to GemFire servers.
 */
public class PoolFactoryImpl {
    private final PoolAttributes attributes = new PoolAttributes();

    /** The settings of the pool being made. */
    public static class PoolAttributes {
        public final List<String> servers = new ArrayList<>();
        long idleTimeout;
        int loadConditioningInterval, minConnections, readTimeout, retryAttempts;
        String name;
    }

    public void setIdleTimeout(long idleTimeout) {
        attributes.idleTimeout = idleTimeout;
    }

    public void setLoadConditioningInterval(int loadConditioningInterval) {
        attributes.loadConditioningInterval = loadConditioningInterval;
    }

    public void setMinConnections(int minConnections) {
        attributes.minConnections = minConnections;
    }

    public void setReadTimeout(int readTimeout) {
        attributes.readTimeout = readTimeout;
    }

    public void setRetryAttempts(int retryAttempts) {
        attributes.retryAttempts = retryAttempts;
    }

    public void addServer(String host, int port) {
        attributes.servers.add(host + ":" + port);
    }

    /**
     * Unlike GemFire's create, which returns the Pool and throws IllegalStateException for a taken
     * name, this returns nothing and replaces the old pool.
     */
    public void create(String name) {
        attributes.name = name;
        PoolManager.register(new Pool(name, attributes.servers));
    }

    public PoolAttributes getPoolAttributes() {
        return attributes;
    }
}
