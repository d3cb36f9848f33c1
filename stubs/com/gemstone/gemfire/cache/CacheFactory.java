package com.gemstone.gemfire.cache;

import com.gemstone.gemfire.distributed.DistributedSystem;

/**
 * Stand-in for GemFire's cache factory, which can't be had: makes a cache in a distributed system.
 */
public class CacheFactory {

    public static Cache create(DistributedSystem system) {
        return new Cache();
    }
}
