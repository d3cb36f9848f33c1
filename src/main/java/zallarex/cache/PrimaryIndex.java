/*
 * Base for indices over an entity's identifying keys, adding version-aware add, delete, lookup and
 * listener operations to the Index contract. Subclasses build range queries from the version
 * sentinels MIN_INTEGER and MAX_INTEGER declared here. Pattern matching through lk always throws
 * on these indices.
 */
package zallarex.cache;

import zallarex.entities.GFIBaseEntity;
import zallarex.entities.GFIEntityCallback;

import java.util.Comparator;
import java.util.Set;
import java.util.SortedSet;

//--------------------------------------------------------------------------------
/**
 * 
 * Abstract implementation of a Putative Primary Indices
 */
abstract class PrimaryIndex extends Index
{
    /**
     * Smallest and largest int values, used as version bounds that sort before and after the real
     * versions of one id.
     */
    protected static final Integer MIN_INTEGER = new Integer (java.lang.Integer.MIN_VALUE);
    protected static final Integer MAX_INTEGER = new Integer (java.lang.Integer.MAX_VALUE);

    //--------------------------------------------------------------------------------
    public PrimaryIndex (final Column[] columns, final Comparator comp, Cache cache)
    {
        super (columns, comp, cache);
    }

    //--------------------------------------------------------------------------------
    public abstract GFICacheEvent addUpdate (GFIBaseEntity e, boolean createEvent);
    public abstract GFICacheEvent delete (int id, boolean createEvent);
    public abstract GFICacheEvent delete (final int id, final int ver, final boolean createEvent);
    public abstract GFIBaseEntity getEntity (int id, int version);
    public abstract GFIBaseEntity getLatestVersion (int id);
    public abstract void getAllVersions (int id, SortedSet results);
    public abstract void addEntityListener (GFIBaseEntity e, GFIEntityCallback l);
    public abstract void removeEntityListener (GFIBaseEntity e, GFIEntityCallback l);
    //--------------------------------------------------------------------------------
    final public Set keys()
    {
        // Returns the map's live key set, so later changes to the index show through it.
        return index.keySet();
    }
    //--------------------------------------------------------------------------------
    final public void lk (final Object value,
                          final SortedSet results,
                          final Set searchIn,
                          final Column _c)
    {
        // A pattern query on a primary index ends in an Error rather than an empty result.
        throw new Error ("Error in Cache : lk(Param value, SortedSet results, boolean useResults)");
    }
    //--------------------------------------------------------------------------------
    public String toString()
    {
        // Lists the keys in index order.
        return index.keySet().toString();
    }
}
//--------------------------------------------------------------------------------
