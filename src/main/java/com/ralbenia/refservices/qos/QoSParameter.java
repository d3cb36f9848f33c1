package com.ralbenia.refservices.qos;

import java.util.Map;

/**
 * <p>Description:
 *       QoSParameter interface exposes the attributes and behavior
 *       for all type of QoS Parameter implementations.
 *       </p>
 */

public interface QoSParameter {

    // QoSParameter Constants

    /// QoS Attribute Types
    public static final int RESPONSE_TRANSPORT_PARAMETER = 100;
    public static final int RESPONSE_FORMAT_PARAMETER = 200;


    /**
     * Return the name of the QoS parameter representation implementation
     * @return String
     */
    public String getName();

    /**
     * Return the type of the the QoS parameter
     * @return int
     */
    public int getType();

    /** Return the required properties for the QoS type
     *
     * @return String[]
     */
    public String[] getRequiredPropertyNames();

    /** Return the optional properties for the QoS type
     *
     * @return String[]
     */
    public String[] getOptionalPropertyNames();

    /**
     * return properties to be used with the QoS parameter type
     * @return Map
     */
    public Map getProperties();
}
