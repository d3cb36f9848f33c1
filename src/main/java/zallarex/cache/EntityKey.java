package zallarex.cache;

import zallarex.entities.GFIBaseEntity;

import org.apache.log4j.Logger;

/**
 * This class creates an EntityKey.  The EntityKey 
 * is used to hash EntityRequests in the 
 * EntityLockerCache.
 */

public class EntityKey
{

    private static Logger s_Log = Logger.getLogger(EntityKey.class.getName());

    private static final String s_Hash = "#";

    ///// Instance Variables for EntityKey Object /////
    private String m_Key;
    /////

    /**
     * Constructor for EntityKey
     * 
     * @param p_Entity - Entity 
     */
    public EntityKey(GFIBaseEntity p_Entity)
    {
        // The key text is the entity type, a '#', then the entity ID. For example, type 3 and ID
        // 42 give "3#42". The separator keeps type 1, ID 23 ("1#23") apart from type 12, ID 3
        // ("12#3").
        m_Key =
            new StringBuffer().append(p_Entity.getEntityType()).append(s_Hash)
                .append(p_Entity.getEntityID()).toString();
        if (s_Log.isDebugEnabled())
        {
            s_Log.debug(m_Key);
        }
    }

    /**
     * Computes a hash for the entity key.
     * 
     * @return The hashcode of the key.
     */
    public int hashCode()
    {
        // Hashing and equality both use only m_Key. Two keys built from different entities with
        // the same type and ID therefore land on the same map entry, whatever their versions.
        return m_Key.hashCode();
    }

    /**
     * @return The entity key.
     */
    public String getKey()
    {
        return m_Key;
    }

    /**
     * equals in the EntityKey object.							  
     */
    public boolean equals(Object p_KeyIn)
    {
        if (null == p_KeyIn)
        {
            return false;
        }
        
        if (p_KeyIn instanceof EntityKey)
        {
            // The entity version is not part of the key. All versions of one entity share one lock
            // queue.
            return ((EntityKey) p_KeyIn).getKey().equals(m_Key);
        }
        else
        {
            return false;
        }

    }

    /**
     * toString in the EntityKey object.
     */
    public String toString()
    {
        return m_Key;
    }
}
