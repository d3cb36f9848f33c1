package com.gemstone.gemfire.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for GemFire's cache, which can't be had: its root regions, found by path
 * ("/root/sub").
 */
public class Cache {
    private final Map<String, Region> roots = new HashMap<>();
    private boolean closed;

    Cache() {
    }

    public Region createRegion(String name, RegionAttributes attributes) {
        Region region = new Region(attributes);
        roots.put(name, region);
        return region;
    }

    /**
     * @return the region at the path, or null
     */
    public Region getRegion(String path) {
        Region region = null;
        for (String name : path.replaceFirst("^/", "").split("/")) {
            region = region == null ? roots.get(name) : region.getSubregion(name);
            if (region == null) {
                return null;
            }
        }
        return region;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        roots.clear();
        closed = true;
    }
}
