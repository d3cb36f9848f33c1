package com.ralbenia.refservices.cache.event;

import java.io.Serializable;

/**
 * A change of one reference-data entity, published to the clients: its type (1 inserted,
 * 2 updated, 3 deleted), the new value and the old value.
 */
public class CacheEvent implements Serializable {
    private final int type;
    private final Object newValue;
    private final Object oldValue;

    public CacheEvent(int type, Object newValue, Object oldValue) {
        this.type = type;
        this.newValue = newValue;
        this.oldValue = oldValue;
    }

    public int getType() {
        return type;
    }

    public Object getNewValue() {
        return newValue;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public String toString() {
        return "CacheEvent[type=" + type + ", new=" + newValue + ", old=" + oldValue + "]";
    }
}
