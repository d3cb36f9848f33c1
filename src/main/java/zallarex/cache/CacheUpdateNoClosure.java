package zallarex.cache;

/**
 * Class that implements the CacheUpdateProxy interface and allows cacheUpdate calls with no closures
 */ 
public class CacheUpdateNoClosure implements CacheUpdateProxy
{
    /** Handle to the GFICacheListener object. */
    private GFICacheListener m_Listener;

    
    /** 
     * Constructor.
     * @param p_Listener Handle to the GFICacheListener object
     */
    public CacheUpdateNoClosure(GFICacheListener p_Listener)
    {
        // Wraps a listener whose callback takes no closure data.
        this.m_Listener = p_Listener;
    }

    /**
     * Method invoked when cache update listeners need to be notified</br>
     * for events on a key in order to trigger a cacheUpdate call back.
     * @param e Event for which callbacks must occur
     * @param closureData Ignored by this proxy
     */ 
    public void cacheUpdate(GFICacheEvents e, Object closureData)
    {
        // The closure object is dropped here, so the listener only sees the events.
        m_Listener.cacheUpdate(e);
    }

    /**
     * Get Handle to the GFICacheListener object from the proxy.
     * @return GFICacheListener object represented by the proxy
     */ 
    public GFICacheListener getGFICacheListener()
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
        // Two proxies are equal when they wrap equal listeners. The cache relies on this to skip
        // duplicates and to find the entry to remove.
        if (o instanceof CacheUpdateNoClosure)
        {
            return m_Listener.equals((((CacheUpdateNoClosure)o).getGFICacheListener()));
        }
        else
        {
            return false;
        }
    }
}
