/*
 * Stores three settings; create packs them into RegionAttributes.
 */
package com.gemstone.gemfire.cache;

/**
 * Stand-in for GemFire's region attributes factory, which can't be had.
 */
public class AttributesFactory {
    private Scope scope;
    private DataPolicy dataPolicy;
    private String poolName;

    public void setScope(Scope scope) {
        this.scope = scope;
    }

    public void setDataPolicy(DataPolicy dataPolicy) {
        this.dataPolicy = dataPolicy;
    }

    public void setPoolName(String poolName) {
        this.poolName = poolName;
    }

    public RegionAttributes create() {
        return new RegionAttributes(scope, dataPolicy, poolName);
    }
}
