package zallarex.properties;

/**
 * Hears the changes of the properties whose names match the pattern it was registered with.
 */
public interface GFIPropertiesListener {
    void propertiesChanged(GFIProperties props, String property, String oldValue, String newValue);
}
