/*
 * Stores objects in one map under their primary index and, in a second map, records which primary
 * indexes belong to each alternate index, so an object can be found either way. initialize must
 * run before the other methods because it creates both synchronized maps and takes the index
 * helper and cache id from the parameters. add registers an object under its primary index and
 * under each alternate index the helper gives; update and delete first undo the old object's
 * alternate entries. stopCache drops both maps.
 */
package com.ralbenia.rds.client.cache;

import com.ralbenia.rds.client.exception.CacheException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

public class SimpleCache extends Cache {

    private static final Logger LOG = Logger.getLogger(SimpleCache.class);

    /**
     * Primary index to cached object; size and contains look only at this map.
     */
    protected Map m_objectCache = null;
    /**
     * Values are of two kinds: a Set of primary indexes under each alternate index, and each
     * primary index mapped to itself, which getAlternate tells apart with instanceof.
     */
    protected Map m_indexCache  = null;

    protected SimpleIndexHelper m_idxH  = null;
    
    private String cacheID              = null;

    public SimpleCache()
    {
        super();
    }

    public synchronized void initialize(CacheParameters cp) throws CacheException
    {
        m_objectCache = Collections.synchronizedMap(new HashMap());
        m_indexCache  = Collections.synchronizedMap(new HashMap());
        // Throws ClassCastException unless cp is a SimpleCacheParameters whose helper is a
        // SimpleIndexHelper.
        m_idxH        = (SimpleIndexHelper) ((SimpleCacheParameters) cp).idxH;
        cacheID       = ((SimpleCacheParameters) cp).cacheId;
    }



    public synchronized boolean add(Object obj)
        throws CacheException
    {
        Index primeIndex = m_idxH.getPrimaryIndex(obj);
        // A second add with the same primary index replaces the object, but the earlier object's
        // alternate entries remain; update removes them before calling add.
        m_objectCache.put(primeIndex, obj);

        Vector idxList = m_idxH.getAltIndexList(obj);
        // The reflection list is used only when the alternate list is null, not when it is empty.
        if (idxList == null)
            idxList = m_idxH.getReflectionIndexList(obj);
        if (idxList != null) {
            Iterator it = idxList.iterator();
            while (it.hasNext()) {
                Index tempIndex = (Index) it.next();
                Set entitySet = (Set) m_indexCache.get(tempIndex);
                if (entitySet == null)
                    entitySet = new HashSet();
                // A set already in the map is changed in place, so the put below only matters for
                // a newly created set.
                entitySet.add(primeIndex);
                m_indexCache.put(tempIndex, entitySet);
            }
        }
        // This self-mapping lets getAlternate and containsAlternate answer for primary indexes as
        // well.
        m_indexCache.put(primeIndex, primeIndex);

        return true;
    }

    public synchronized boolean update(Index primaryIndex, Object obj)
        throws CacheException
    {

        boolean status = false;
        if (contains(primaryIndex)) {
            // Alternates are read from the stored old object, so indexes the new object no longer
            // has are dropped before add registers the new ones.
            removeAlternates(primaryIndex, m_objectCache.get(primaryIndex));
            status = add(obj);

            LOG.info("CacheID " + cacheID + " updated  : " + obj.toString());
        }
        return status;
    }



    public synchronized Object delete(Index index)
        throws CacheException
    {
        Object obj  = m_objectCache.get(index);

        // Must run before the object is removed, since it needs the stored object to find its
        // alternate indexes.
        removeAlternates(index, obj);
        m_indexCache.remove(index);
        m_objectCache.remove(index);

        return null;
    }

    /**
     * Takes primaryIndex out of the set of each of obj's alternate indexes, found as add finds them;
     * the other objects that share an alternate index stay under it, and a set left empty goes.
     */
    private void removeAlternates(Index primaryIndex, Object obj)
    {
        Vector idxList = m_idxH.getAltIndexList(obj);
        if (idxList == null)
            idxList = m_idxH.getReflectionIndexList(obj);
        if (idxList != null) {
            Iterator it = idxList.iterator();
            while (it.hasNext()) {
                Index tempIndex = (Index) it.next();
                Set entitySet = (Set) m_indexCache.get(tempIndex);
                if (entitySet != null) {
                    entitySet.remove(primaryIndex);
                    // Dropping an emptied set makes containsAlternate false for an index no object
                    // still uses.
                    if (entitySet.isEmpty())
                        m_indexCache.remove(tempIndex);
                }
            }
        }
    }

    public synchronized Object get(Index index)
        throws CacheException
    {
        // Gives null before initialize, after stopCache, on an empty cache or for a null index; an
        // Index that is not an RDSIndex throws ClassCastException.
        if (m_objectCache != null && m_objectCache.size() > 0 &&
            index != null)
            return m_objectCache.get((RDSIndex) index);
        else
            return null;
    }

    /**
     * Returns one entry per primary index registered under index (a primary index gives its own
     * object), or null when index is unknown.
     */
    public synchronized Object getAlternate(Index index)
        throws CacheException
    {

        ArrayList results = new ArrayList();
        Object indexed = m_indexCache.get(index);

        if (indexed == null)
            return null;
        // A primary index maps to itself, so it becomes a one-element set and the result is a
        // one-object list.
        Set indexSet = indexed instanceof Set ? (Set) indexed : Collections.singleton(indexed);

        Iterator indexs = indexSet.iterator();
        while (indexs.hasNext()) {
            Index primaryIndex = (Index) indexs.next();
            results.add(m_objectCache.get(primaryIndex));
        }

        return(results);
    }


    public synchronized boolean contains(Index index)
        throws CacheException
    {
        return m_objectCache.containsKey(index);
    }

    public synchronized boolean containsAlternate(Index index)
        throws CacheException
    {
        return m_indexCache.containsKey(index);
    }


    public synchronized void clear()
    {
        m_objectCache.clear();
        m_indexCache.clear();
    }

    public synchronized int size()
    {
        return m_objectCache.size();
    }

    public void stopCache()
    {
        // Afterwards get returns null, while add, contains, size and the others throw
        // NullPointerException until initialize runs again.
        m_objectCache = null;
        m_indexCache = null;
    }
}
