package com.ralbenia.rds.client.config;

import java.util.EventObject;

/**
 * Class PropertyCacheEvent.
 */
public class PropertyCacheEvent extends EventObject {

    /**
     * Field serialVersionUID
     */
    static final long serialVersionUID = 1L;

    /**
     * Field propertyName
     */
    private String propertyName;

    /**
     * Field propertyValue
     */
    private Object propertyValue;

    /**
     * Constructor PropertyCacheEvent
     *
     * @param source
     * @param name
     * @param value
     *
     */
    public PropertyCacheEvent(Object source, String name, Object value) {

        // source is the cache that raised the event.
        super(source);

        this.propertyName = name;
        // value is null for removal events.
        this.propertyValue = value;
    }

    /**
     * Method getPropertyName
     *
     * @return String
     *
     */
    public String getPropertyName() {
        return this.propertyName;
    }

    /**
     * Method getPropertyValue
     *
     * @return Object
     *
     */
    public Object getPropertyValue() {
        return this.propertyValue;
    }
}
