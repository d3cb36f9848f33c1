package zallarex.cache;

/**
 * Proxy that implements the CacheUpdateProxy interface and allows cacheUpdate calls with closures
 */ 
public class CacheUpdateWithClosure implements CacheUpdateProxy
{
    /** Handle to the GFICacheListenerWithClosure object. */
    private GFICacheListenerWithClosure m_Listener;

    /** 
     * Constructor.
     * @param p_Listener Handle to the GFICacheListenerWithClosure object
     */
    public CacheUpdateWithClosure(GFICacheListenerWithClosure p_Listener)
    {
        // Wraps a listener whose callback also receives the closure object it was registered with.
        this.m_Listener = p_Listener;
    }

    /**
     * Method invoked when cache update listeners need to be notified</br>
     * for events on a key in order to trigger a cacheUpdate call back.
     * @param e Event for which callbacks must occur
     * @param closureData Any Closure data the client may have associated with this event
     */ 
    public void cacheUpdate(GFICacheEvents e, Object closureData)
    {
        // The closure object given when the listener was added is passed through unchanged.
        m_Listener.cacheUpdate(e, closureData);
    }
    
    /**
     * Get Handle to the GFICacheListenerWithClosure object from the proxy.
     * @return GFICacheListenerWithClosure object represented by the proxy
     */ 
    public GFICacheListenerWithClosure getGFICacheListenerWithClosure()
    {
        return m_Listener;
    }

    /*
     * Compare this proxy to the given object
     * @param o Given object to be tested for equality
     * @return Boolean true if equals, else false
     */
    public boolean equals(Object o)
    {
        // Equality compares only the wrapped listeners, not the closure object. Proxies for the
        // same listener are equal whatever closure each carries.
        if (o instanceof CacheUpdateWithClosure)
        {
            return m_Listener.equals((((CacheUpdateWithClosure)o).getGFICacheListenerWithClosure()));
        }
        else
        {
            return false;
        }
    }
}
