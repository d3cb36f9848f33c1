package zallarex.cache;

/**
 * A GFICacheListener that also receives the closure object it was registered with.
 */
public interface GFICacheListenerWithClosure extends GFICacheListener {
    void cacheUpdate(GFICacheEvents e, Object closure);
}
