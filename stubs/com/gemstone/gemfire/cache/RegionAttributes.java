package com.gemstone.gemfire.cache;

/**
 * Stand-in for GemFire's region attributes, which can't be had: scope, data policy and the pool
 * a region's operations go through.
 */
public class RegionAttributes {
    final Scope scope;
    final DataPolicy dataPolicy;
    final String poolName;

    RegionAttributes(Scope scope, DataPolicy dataPolicy, String poolName) {
        this.scope = scope;
        this.dataPolicy = dataPolicy;
        this.poolName = poolName;
    }
}
