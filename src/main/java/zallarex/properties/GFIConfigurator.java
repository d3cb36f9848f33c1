/*
 * Declares three overloads each for configuring an existing object and for creating a new one:
 * with no namespace, with a namespace, or with given properties and a namespace.
 */
package zallarex.properties;

import java.util.Properties;

/**
 * Builds and configures objects from properties.
 */
public interface GFIConfigurator {
    Object configureObject(Object object) throws GFIConfiguratorException;

    Object configureObject(Object object, String namespace) throws GFIConfiguratorException;

    /**
     * Unlike its two siblings, the overload taking properties returns nothing, so a caller keeps
     * using the object it passed in.
     */
    void configureObject(Object object, Properties properties, String namespace) throws GFIConfiguratorException;

    Object createObject() throws GFIConfiguratorException;

    Object createObject(String namespace) throws GFIConfiguratorException;

    Object createObject(Properties properties, String namespace) throws GFIConfiguratorException;
}
