/*
 * Stores entity versions in a sorted map keyed by id and version, with each Key mapped to itself,
 * so one entity's versions sit together in ascending version order. Adds, updates and deletes keep
 * the cache's secondary indices in step through insertSec and deleteSec. They also fire ADD,
 * UPDATE or DELETE to listeners held on each Key, and can return a GFICacheEvent. An optional
 * depth caps how many versions of one id are kept: when a new version pushes the count over the
 * cap, the lowest version is dropped. Query operators test the id alone, mostly through sub-range
 * views bounded by the version sentinels MIN_INTEGER and MAX_INTEGER.
 */
package zallarex.cache;

import zallarex.entities.GFIBaseEntity;
import zallarex.entities.GFIEntityCallback;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;

//--------------------------------------------------------------------------------
/**
 * 
 * An Index consisting of Multiple Entity Versions
 */
final class MultiVersionIndex extends PrimaryIndex
{
    /**
     * Maximum number of versions kept per id; it is enforced only when depthCheck is true.
     */
    private int depth;
    /**
     * False when depth is Integer.MAX_VALUE, which means no cap, so addUpdate skips the extra
     * range lookup done in depthCheck.
     */
    private boolean depthCheck;

    //================================================================================
    /**
     * Constructor
     */
    public MultiVersionIndex (final Column[] columns, Cache cache, final int depth)
    {
        // Orders keys by the first column and breaks ties with the second, reading each value from
        // the Key's values slot given by that column's getIndex; with integer comparators, (5,2)
        // sorts before (5,7), and both sort before (6,1).
        super (columns,
               new Comparator ()
        {
            public int compare (Object o1, Object o2)
            {
                int result = columns[0].getComparator().compare (((Key)o1).values[columns[0].getIndex()], 
                                                                 ((Key)o2).values[columns[0].getIndex()]);
                // Only equal first-column values fall through to the second column, so the version
                // never reorders different ids.
                if (result == 0)
                            
                {
                    return columns[1].getComparator().compare (((Key)o1).values[columns[1].getIndex()],
                                                               ((Key)o2).values[columns[1].getIndex()]);
                }
                        
                else
                {
                    return result;
                }
            }
        },
               cache);

        this.depth = depth;
        this.depthCheck = depth != Integer.MAX_VALUE;
    }
    
    //================================================================================
    /**
     * 
     * Adds an Entity to the Index, updates the Entity if it exists in the Index.
     * <P>
     * Uses a <CODE>SortedMap</CODE> to map the Entity to the Index
     */
    public GFICacheEvent addUpdate (final GFIBaseEntity e,
                                    final boolean createEvent)
    {
        // A new Key is built and passed through updateKey before any lookup; addEntityListener and
        // removeEntityListener repeat the same two steps so they reach the same stored entry.
        Key key = new Key (e);
        updateKey (key);
        // Each key is stored as its own value. A non-null updatedKey is the entry already held for
        // the same id and version; it stays in the map and is reset in place below.
        Key updatedKey = (Key)this.index.get (key);
        
        GFICacheEvent event = null;
            
        // No entry exists for this id and version: the new Key is stored as both key and value,
        // registered with the secondary indices, and then its listeners are notified.
        if (updatedKey == null)
        {
            this.index.put (key, key);
            cache.insertSec (key);
            key.notifyEntityListeners (GFICacheEvent.ADD);
            // The cap is applied only after the insert, so the new version counts toward the
            // limit; updating an existing version never triggers it.
            if (depthCheck)
                depthCheck (key);
            // With createEvent false no event object is built and null is returned.
            event = createEvent ? new GFICacheEvent (GFICacheEvent.ADD, new GFIBaseEntity[]{key.e}) : null;
        }
        else
        {
            // The stored Key is kept rather than replaced, so listeners attached to it survive. It
            // leaves the secondary indices before reset changes its contents and goes back in
            // afterwards, under its new contents.
            cache.deleteSec (updatedKey);
            updatedKey.reset (key);
            cache.insertSec (updatedKey);
            updatedKey.notifyEntityListeners (GFICacheEvent.UPDATE);
            event = createEvent ? new GFICacheEvent (GFICacheEvent.UPDATE, new GFIBaseEntity[]{updatedKey.e}) : null;
        }

        return event;
    }
    
    //================================================================================
    /**
     * 
     * Deletes an Entity From the Index given the given version as criteria
     */
    public GFICacheEvent delete (final int id,
                                 final int ver,
                                 final boolean createEvent)
    {
        GFICacheEvent event = null;
        
        // Probe key with the id in slot 0 and the version in slot 1; remove returns the stored
        // Key, or null when that version is absent, in which case nothing is notified and null is
        // returned.
        Key key = new Key ();
        key.values[0] = new Integer (id);
        key.values[1] = new Integer (ver);
        Key deletedKey = (Key)this.index.remove (key);
        
        if (deletedKey != null)
        {
            cache.deleteSec (deletedKey);
            deletedKey.notifyEntityListeners (GFICacheEvent.DELETE);
            event = createEvent ? new GFICacheEvent (GFICacheEvent.DELETE, new GFIBaseEntity[]{deletedKey.e}) : null;
        }

        return event;
    }
    
    //================================================================================
    /**
     * 
     * Deletes all Versions of an Entity given the UID
     */
    public GFICacheEvent delete (final int id,
                                 final boolean createEvent)
    {
        GFICacheEvent event = null;
        
        // Bounds using the extreme version sentinels select the versions of this id: the
        // comparator matches the id and the version tiebreak places real versions between them.
        Key min = new Key ();
        min.values[0] = new Integer (id);
        min.values[1] = MIN_INTEGER;
        Key max = new Key ();
        max.values[0] = new Integer (id);
        max.values[1] = MAX_INTEGER;
        SortedMap submap = this.index.subMap (min, max);

        // An id with no versions yields a null event even when createEvent is true.
        if (submap.size() != 0)
        {
            GFIBaseEntity[] deletedEntities = new GFIBaseEntity[submap.size()];
            int index = 0;
            
            // Each version, lowest first, is removed from the secondary indices and its listeners
            // are told before the map entries go.
            Iterator i = submap.keySet().iterator();
            while (i.hasNext())
            {
                Key deletedKey = (Key)i.next();
                cache.deleteSec (deletedKey);
                deletedKey.notifyEntityListeners (GFICacheEvent.DELETE);
                deletedEntities[index++] = deletedKey.e;
            }
            
            // Clearing the sub-map view removes these entries from the backing index in one step
            // after the loop, so no entry is removed while the iterator is open.
            submap.clear();
            
            event = createEvent ? new GFICacheEvent (GFICacheEvent.DELETE, deletedEntities) : null;
        }
        
        return event;
    }
    
    //================================================================================
    /**
     * 
     * Performs a Depth Check on the versions of the given Entity and removes the oldest
     * version once there are more than the depth number of entries.
     */
    private void depthCheck (final Key k)
    {
        // Same id range as in delete by id, built from the newly added key's id.
        Key min = new Key ();
        min.values[0] = k.values[0];
        min.values[1] = MIN_INTEGER;
        Key max = new Key ();
        max.values[0] = k.values[0];
        max.values[1] = MAX_INTEGER;
        SortedMap submap = this.index.subMap (min, max);
        
        // With depth 3 and versions 1, 2 and 3 stored, adding version 4 gives a size of 4, so
        // firstKey (version 1, the lowest) is dropped. Only one key is removed per call.
        if (submap.size() > depth)
        {
            Key key = (Key)submap.firstKey();
            cache.deleteSec (key);
            key.notifyEntityListeners (GFICacheEvent.DELETE);
            // Removing through the view deletes from the backing index; this drop produces no
            // returned event, only listener notification.
            submap.remove (key);
        }
    }
    
    //================================================================================
    /**
     * 
     * Retrieves an Entity for the given criteria
     * 
     * @return GFIEntity null if No such Entity Found
     */    
    public final GFIBaseEntity getEntity (int id, int version)
    {
        // Exact lookup on id and version; the map's value is the stored Key itself, and its entity
        // is what is returned.
        Key _key = new Key ();
        _key.values[0] = new Integer (id);
        _key.values[1] = new Integer (version);
        
        Key key = (Key)index.get (_key);
        
        if (key != null)
        {
            return key.e;
        }
        else
        {
            return null;
        }
    }
    
    //================================================================================
    /**
     * 
     * Retrieves the Latest Version of an Entity.
     * 
     * @return GFIEntity null if no such Entity Found
     */    
    public final GFIBaseEntity getLatestVersion (int id)
    {
        Key min = new Key ();
        min.values[0] = new Integer (id);
        min.values[1] = MIN_INTEGER;
        Key max = new Key ();
        max.values[0] = new Integer (id);
        max.values[1] = MAX_INTEGER;
        SortedMap submap = index.subMap (min, max);
        
        // The last key in the id's range is its highest version; an empty range yields null.
        return submap.isEmpty() ? null : ((Key)submap.lastKey()).e;
    }

    //================================================================================
    /**
     * 
     * Retrieves all Versions of an Entity.
     */    
    public final void getAllVersions (int id, SortedSet results)
    {
        // Listing versions is the id equality query; eq ignores the null searchIn and column
        // arguments.
        eq (new Integer (id), results, null, null);
    }
    
    //================================================================================
    /**
     * 
     * Adds a Call Back to the Entity Keys
     */
    public final void addEntityListener (final GFIBaseEntity e,
                                         final GFIEntityCallback l)
    {
        Key l_key = new Key (e);
        this.updateKey (l_key);
        // The listener attaches to the stored Key, not the probe, so it survives later updates of
        // that version.
        Key cachedKey = (Key)this.index.get(l_key);
        // An entity with no stored entry is ignored without error.
        if (null != cachedKey)
        {
            cachedKey.addEntityListener (l);
        }
    }
    
    //================================================================================
    /**
     * 
     * Removes the Call Backs from the Entity Keys
     */
    public final void removeEntityListener (final GFIBaseEntity e,
                                            final GFIEntityCallback l)
    {
        Key l_key = new Key (e);
        this.updateKey (l_key);
        // Entities with no stored entry are ignored.
        Key cachedKey = (Key)this.index.get (l_key);
        if (null != cachedKey)
        {
            cachedKey.removeEntityListener (l);
        }
    }
    
    //================================================================================
    public void eq (final Object value,
                    final SortedSet results,
                    final Set searchIn,
                    final Column _c)
    {
        // Matches on the id only, adding every version of the given id; searchIn and the column
        // argument are not used.
        Key min = new Key ();
        min.values[0] = value;
        min.values[1] = MIN_INTEGER;
        Key max = new Key ();
        max.values[0] = value;
        max.values[1] = MAX_INTEGER;
        SortedMap submap = index.subMap (min, max);
        results.addAll (submap.keySet());
    }
    
    //================================================================================
    public void ne (final Object value,
                    final SortedSet results,
                    final Set searchIn,
                    final Column _c)
    {
        // Inequality has no single range, so every key is scanned. The id test uses equals rather
        // than the comparator, so a value of another numeric type, such as a Long against Integer
        // ids, equals none and every key is returned.
        Iterator i = index.keySet().iterator();
        
        while (i.hasNext())
        {
            final Key key = (Key)i.next();
            
            if (key.values[0].equals (value))
            {
                continue;
            }
            
            results.add (key);
        }
    }
    
    //================================================================================
    public void lt (final Object value,
                    final SortedSet results,
                    final Set searchIn,
                    final Column _c)
    {
        // headMap excludes its bound, and (value, MIN_INTEGER) sorts before every version of
        // value, so only ids below value are returned.
        Key min = new Key ();
        min.values[0] = value;
        min.values[1] = MIN_INTEGER;
        SortedMap map = index.headMap (min);
        results.addAll (map.keySet());
    }
    
    //================================================================================
    public void le (final Object value,
                    final SortedSet results,
                    final Set searchIn,
                    final Column _c)
    {
        // The bound (value, MAX_INTEGER) sorts after the versions of value, so the head map holds
        // ids up to and including value.
        Key max = new Key ();
        max.values[0] = value;
        max.values[1] = MAX_INTEGER;
        SortedMap map = index.headMap (max);
        results.addAll (map.keySet());
    }
    
    //================================================================================
    public void gt (final Object value,
                    final SortedSet results,
                    final Set searchIn,
                    final Column _c)
    {
        // tailMap includes its bound, which sorts after every version of value, so only larger ids
        // are returned.
        Key max = new Key ();
        max.values[0] = value;
        max.values[1] = MAX_INTEGER;
        SortedMap map = index.tailMap (max);
        results.addAll (map.keySet());
    }

    //================================================================================
    public void ge (final Object value,
                    final SortedSet results,
                    final Set searchIn,
                    final Column _c)
    {
        // The bound sorts before every version of value, so the tail holds value's versions and
        // all larger ids.
        Key min = new Key ();
        min.values[0] = value;
        min.values[1] = MIN_INTEGER;
        SortedMap map = index.tailMap (min);
        results.addAll (map.keySet());
    }
    
    //================================================================================
    public void in (final Object[] values,
                    final SortedSet results,
                    final Set searchIn,
                    final Column _c)
    {
        // Each Param value selects one id range; because results is a set, a repeated value adds
        // nothing twice.
        for (int i = 0; i < values.length; i ++)
        {
            Key min = new Key ();
            min.values[0] = ((Param)values[i]).getValue();
            min.values[1] = MIN_INTEGER;
            Key max = new Key ();
            max.values[0] = ((Param)values[i]).getValue();
            max.values[1] = MAX_INTEGER;
            SortedMap submap = index.subMap (min, max);
            results.addAll (submap.keySet());
        }
    }
    //================================================================================
    public void nn (final Object[] values,
                    final SortedSet results,
                    final Set searchIn,
                    final Column _c)
    {
        Key key;
        boolean toAdd;
        Iterator iter = index.keySet().iterator();
        
        // Full scan: a key is left out when its id equals any listed value by equals.
        while (iter.hasNext())
        {
            key = (Key)iter.next();
            
            toAdd = true;
            for (int i = 0; i < values.length; i ++)
            {
                if (key.values[0].equals (((Param)values[i]).getValue()))
                {
                    toAdd = false;
                    break;
                }
            }
                    
            if (toAdd)
            {
                results.add (key);
            }
        }
    }
    
    //================================================================================
    public void bw (final Object[] values,
                    final SortedSet results,
                    final Set searchIn,
                    final Column _c)
    {
        // Both Param values must hold Numbers, or the cast throws ClassCastException.
        Number val1 = (Number)((Param)values[0]).getValue();
        Number val2 = (Number)((Param)values[1]).getValue();
        
        // The bounds are ordered by their int values so the sub-map range is never inverted. For 9
        // and 4, the else branch spans id 4 at MIN_INTEGER to id 9 at MAX_INTEGER, so both end ids
        // are included.
        if (val1.intValue() < val2.intValue())
        {
            Key min = new Key ();
            min.values[0] = val1;
            min.values[1] = MIN_INTEGER;
            Key max = new Key ();
            max.values[0] = val2;
            max.values[1] = MAX_INTEGER;
            results.addAll (index.subMap (min, max).keySet());
        }
        else
        {
            Key min = new Key ();
            min.values[0] = val2;
            min.values[1] = MIN_INTEGER;
            Key max = new Key ();
            max.values[0] = val1;
            max.values[1] = MAX_INTEGER;
            results.addAll (index.subMap (min, max).keySet());
        }
    }
}
//--------------------------------------------------------------------------------
