package zallarex.cache;

/**
 * Receives a cache's batched events.
 */
public interface GFICacheListener {
    void cacheUpdate(GFICacheEvents e);
}
