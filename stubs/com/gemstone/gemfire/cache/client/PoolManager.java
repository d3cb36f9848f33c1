package com.gemstone.gemfire.cache.client;

import com.gemstone.gemfire.internal.cache.PoolFactoryImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for GemFire's pool manager, which can't be had: makes pool factories and finds the
 * pools they create by name.
 */
public class PoolManager {
    private static final Map<String, Pool> pools = new ConcurrentHashMap<>();

    public static PoolFactoryImpl createFactory() {
        return new PoolFactoryImpl();
    }

    public static Pool find(String name) {
        return pools.get(name);
    }

    /** Called by PoolFactoryImpl.create: a pool created again under a name replaces the old one. */
    public static void register(Pool pool) {
        pools.put(pool.getName(), pool);
    }
}
