package com.ralbenia.rds.client.cache;

import zallarex.cache.GetInterface;
import zallarex.entities.GFIBaseEntity;

/**
 * Column getter of the local cache that reads an index value through a no-argument getter of the
 * entity, as a String.
 */
public class GFIReflectionIndexHelper implements GetInterface {

    private final String getter;

    /**
     * @param entityClass the class of the cached entities
     * @param getter the name of the getter, e.g. "getCUSP"
     */
    public GFIReflectionIndexHelper(Class entityClass, String getter) {
        this.getter = getter;
    }

    /**
     * @return the getter's value as a String, or null when it is null or the entity lacks the getter
     */
    public Object getValue(GFIBaseEntity e) {
        try {
            Object value = e.getClass().getMethod(getter).invoke(e);
            return value == null ? null : value.toString();
        } catch (Exception ex) {
            return null;
        }
    }
}
