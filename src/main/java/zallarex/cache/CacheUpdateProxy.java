package zallarex.cache;

/**
 * Hands a batch of events to one registered listener, with or without its closure object.
 */
public interface CacheUpdateProxy {
    void cacheUpdate(GFICacheEvents e, Object closureData);
}
