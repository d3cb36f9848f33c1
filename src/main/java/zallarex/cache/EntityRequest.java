package zallarex.cache;

import zallarex.entities.GFIBaseEntity;

import org.apache.log4j.Logger;

/**
 * This class implements an Entity Request. The Entity Request has all the information
 * (Request Type, Entity) corresponding to that Entity. 
 */

public class EntityRequest
{
    /**
     * A request waiting on a per-entity lock in EntityLockerCache. The entity version sets its
     * queue position, and m_Ready records that the lock was handed to it.
     */
    private static Logger s_Log =
        Logger.getLogger(EntityRequest.class.getName());

    /**
     * Instance Variables for EntityRequest Object
     */
    private int m_RequestType;
    private GFIBaseEntity m_Entity;
    /**
     * Only ready() changes this flag, and it only ever sets it to true. EntityLockerCache reads
     * and writes it under this object's monitor.
     */
    private boolean m_Ready = false;

    /**
     * EntityRequest constructor.
     * 
     * @param p_RequestType - Request Type
     * @param p_Entity - The Entity
     */
    public EntityRequest(int p_RequestType, GFIBaseEntity p_Entity)
    {
        m_RequestType = p_RequestType;
        m_Entity = p_Entity;

        if (s_Log.isDebugEnabled())
        {
            s_Log.debug(new StringBuffer("Entity Request for EntityType = ")
                .append(m_Entity.getEntityType()).append(
                                                         " and EntityID = ").append(m_Entity.getEntityID()).append(
                                                                                                                   " and EntityVersion = ").append(m_Entity.getEntityVersion()).append(
                                                                                                                                                                                       " created.").toString());
        }
    }

    /**
     * Gets the Entity Request Version.
     * 
     * @return int 
     */
    public int getEntityRequestVersion()
    {
        // The queue order in EntityLockerCache depends on this value. It must not change while the
        // request is queued, or the sorted order that binarySearch relies on no longer holds.
        return m_Entity.getEntityVersion();
    }

    /**
     * @return The RequestType of the EntityRequest 
     */
    public int getRequestType()
    {
        return m_RequestType;
    }

    /**
     * @return The Entity for this EntityRequest.
     */
    public GFIBaseEntity getEntity()
    {
        return m_Entity;
    }

    /**
     * @return boolean.
     */
    public boolean isReady()
    {
        return m_Ready;
    }

    /**
     * The Entity is ready. 
     */
    public void ready()
    {
        m_Ready = true;

    }

    /**
     * equals of the EntityRequest Object.
     */
    public boolean equals(Object p_RequestIn)
    {
        // Two requests are equal when the request type, entity ID, entity type and entity version
        // all match. The two requests may hold different entity objects.
        if (null == p_RequestIn)
        {
            return false;
        }

        if (p_RequestIn instanceof EntityRequest)
        {
            EntityRequest l_Request = (EntityRequest) p_RequestIn;
            if ((l_Request.getRequestType() == m_RequestType)
                && (l_Request.getEntity().getEntityID() == m_Entity
                    .getEntityID())
                && (l_Request.getEntity().getEntityType() == m_Entity
                    .getEntityType())
                && (l_Request.getEntity().getEntityVersion() == m_Entity
                    .getEntityVersion()))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }

    }

    /**
     * toString of the EntityRequest Object.
     */
    public String toString()
    {
        // Format is "EntityRequest: type|ID|entityType|version", for example "EntityRequest:
        // 1|42|3|7". The ID comes before the entity type here, the reverse of EntityKey.
        return new StringBuffer(
                                                        "EntityRequest: ").append(m_RequestType)
            .append("|").append(m_Entity.getEntityID()).append("|").append(
                                                                          m_Entity.getEntityType()).append("|").append(
                                                                                                                       m_Entity.getEntityVersion()).toString();
    }
}
