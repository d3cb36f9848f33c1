package com.gemstone.gemfire.cache.client;

import com.gemstone.gemfire.internal.cache.PoolFactoryImpl;

/**
 * Stand-in for GemFire's pool manager, which can't be had: makes pool factories.
 */
public class PoolManager {

    public static PoolFactoryImpl createFactory() {
        return new PoolFactoryImpl();
    }
}
