/*
 * Base for QoS parameters: it holds a name, a type code, lists of required and optional property
 * names and a property map, and it checks at construction that every required property is present.
 * Subclasses fix the name, the type and the name lists, and pass the caller's properties through.
 */
package com.ralbenia.refservices.qos;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

/**
 * <p>Description:
 *      This BaseImplementation class defines all the methods that are in common
 *      for all other sub-classes.
 *      </p>
 */

public abstract class QoSParameterImpl implements QoSParameter, Serializable {

    ////////////////////////////////////////////////////////
    /***
     * Constructor
     */

    /**
     *
     * @param name String
     * @param type int
     * @param reqdPropertyNames String[]
     * @param optionalPropertyNames String[]
     * @param properties Map
     */
    public QoSParameterImpl(String name, int type,
                            String[] reqdPropertyNames,
                            String[] optionalPropertyNames,
                            Map properties) {
        this.name = name;
        this.type = type;
        this.reqdPropertyNames = reqdPropertyNames;
        this.optionalPropertyNames = optionalPropertyNames;
        // Validation runs only when there are required names, and optional names are never
        // checked; for example, a JMS transport map without "destination" fails with "Required
        // property{destination} is missing".
        if (this.reqdPropertyNames != null && this.reqdPropertyNames.length > 0) {
            // With required names but no map at all, the error is raised before any lookup.
            if (properties == null) {
                throw new IllegalArgumentException(
                    "All Required properties are missing for QoSParameter");
            }
            for (int i = 0; i < this.reqdPropertyNames.length; i++) {
                String propertyName = this.reqdPropertyNames[i];
                Object propertyValue = properties.get(propertyName);
                // A key mapped to null counts as missing, the same as an absent key.
                if (propertyValue == null) {
                    throw new IllegalArgumentException("Required property{" +
                        propertyName + "} is missing for QoSParameter");
                }
            }
        }
        // The caller's map is stored by reference, not copied.
        this.properties = properties;
    }
    //////////////////////////////////////////////////////
    /***
     * Member Variables
     */
    protected String name;
    protected int type;
    protected String[] reqdPropertyNames;
    protected String[] optionalPropertyNames;
    protected Map properties;

    //////////////////////////////////////////////////////
    /***
     * QoSParameter Methods
     */

    /**
     *
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     *
     * @return int
     */
    public int getType() {
        return this.type;
    }

    /**
     *
     * @return String[]
     */
    public String[] getRequiredPropertyNames() {
        // The arrays are returned as held, so a caller that changes them changes this parameter.
        return this.reqdPropertyNames;
    }

    /**
     *
     * @return String[]
     */
    public String[] getOptionalPropertyNames() {
        return this.optionalPropertyNames;
    }

    /**
     *
     * @return Map
     */
    public Map getProperties() {
        // A null map becomes the shared empty map; otherwise the result is a read-only view that
        // still shows later changes made through the caller's own map.
        return this.properties == null ? Collections.EMPTY_MAP : Collections.unmodifiableMap(this.properties);
    }

}
