package zallarex.properties;

/**
 * An event handed to a GFIEventListener; it carries nothing of its own.
 */
public interface GFIEvent {
}
