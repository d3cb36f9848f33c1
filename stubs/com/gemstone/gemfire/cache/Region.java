package com.gemstone.gemfire.cache;

import com.gemstone.gemfire.cache.client.PoolManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for GemFire's region, which can't be had: entries held in this JVM, and subregions.
 * A region with data policy EMPTY holds no entries, so its gets find nothing here; a region with a
 * pool asks the pool's servers instead.
 */
public class Region {
    private final RegionAttributes attributes;
    private final Map<Object, Object> entries = new HashMap<>();
    private final Map<String, Region> subregions = new HashMap<>();

    Region(RegionAttributes attributes) {
        this.attributes = attributes;
    }

    public Object get(Object key) {
        if (attributes.poolName != null) {
            return PoolManager.find(attributes.poolName).get(key);
        }
        return entries.get(key);
    }

    public Region createSubregion(String name, RegionAttributes attributes) {
        Region region = new Region(attributes);
        subregions.put(name, region);
        return region;
    }

    Region getSubregion(String name) {
        return subregions.get(name);
    }

    public void close() {
        entries.clear();
        subregions.clear();
    }
}
