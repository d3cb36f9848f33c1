/*
 * A single method receives each event; GFIEvent itself carries no data.
 */
package zallarex.properties;

/**
 * Hears GFIEvents.
 */
public interface GFIEventListener {
    void notifyEvent(GFIEvent event);
}
