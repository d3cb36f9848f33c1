package zallarex.properties;

/**
 * Where a GFIProperties gets its values: a source fills the properties with setProperty on load
 * and again on each reload.
 */
public interface GFIPropertiesSource {
    void loadProperties(GFIProperties props, GFIEvent event);

    void reloadProperties(GFIProperties props, GFIEvent event);
}
