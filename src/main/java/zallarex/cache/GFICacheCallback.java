/*
 * Holds a CacheUpdateProxy together with a closure object, both of which can be replaced through
 * package-level setters.
 */
package zallarex.cache;

class GFICacheCallback {
    private CacheUpdateProxy m_CacheUpdateProxy;
    private Object           m_ClosureObject;

   GFICacheCallback(CacheUpdateProxy p_CUP, Object p_O)
   {
       m_CacheUpdateProxy = p_CUP;
       m_ClosureObject    = p_O;
   }

   final CacheUpdateProxy getCacheUpdateProxy()
   {
       return m_CacheUpdateProxy;
   }

  final Object getClosureObject()
  {
      return m_ClosureObject;
  }

   void setCacheUpdateProxy(CacheUpdateProxy p_CUP)
   {
       m_CacheUpdateProxy = p_CUP;
   }

  void setClosureObject(Object p_O)
  {
      m_ClosureObject = p_O;
  }

  /**
   * Equality looks only at the proxy, so two callbacks holding the same proxy but different
   * closure objects compare equal.
   */
  public boolean equals(Object o)
  {
      return m_CacheUpdateProxy.equals(((GFICacheCallback) o).getCacheUpdateProxy());
  }
}
