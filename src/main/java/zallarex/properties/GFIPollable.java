package zallarex.properties;

/**
 * An object that a GFISimplePoller calls periodically.
 */
public interface GFIPollable {
    void poll();
}
