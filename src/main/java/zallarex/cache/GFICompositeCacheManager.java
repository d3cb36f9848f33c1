/*
 * Builds composite entities from a primary entity and its secondary entities, and keeps them in
 * step with cache events. newPrimaryAndCompositeCaches records a CompositeKeyRelationshipManager
 * per primary entity type in m_RelationshipSet and creates per-source-system caches for the
 * primary and composite types. addPrimaryCacheListeners then attaches an inner listener that
 * passes each primary ADD event to processCacheAddEvent. That method builds the composite under an
 * entity lock, attaches callbacks to the primary and secondary entities, and stores the composite.
 * The callbacks carry this manager as listener, so later changes come back through notify, which
 * routes them to updateEntity or deleteEntity. A type must be registered before its listeners are
 * added, or addPrimaryCacheListeners throws.
 */
package zallarex.cache;

import zallarex.entities.GFIBaseEntity;
import zallarex.entities.GFICompositeInterface;
import zallarex.entities.GFIEntityCallback;
import zallarex.entities.GFIEntityListener;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.log4j.Category;

public class GFICompositeCacheManager 
    implements GFIEntityListener
{
    /**
     * One log4j category shared by every instance; the debug calls guarded by isDebugEnabled avoid
     * building strings when debug is off.
     */
    static Category cat = Category.getInstance(GFICompositeCacheManager.class.getName());
    /**
     * Holds every cache this manager creates or writes to, and every listener it attaches;
     * composites are stored here through addUpdate.
     */
    private GFIMultiSrcCacheManager m_MultiSrcCacheMgr;
    /**
     * Maps an Integer primary entity type to its CompositeKeyRelationshipManager; the presence of
     * a key is exactly what isPrimaryEntity tests.
     */
    private Hashtable m_RelationshipSet = new Hashtable();

    public GFICompositeCacheManager()
    {
        super();
        m_MultiSrcCacheMgr = new GFIMultiSrcCacheManager();
    }

    /**
     * Lets several composite managers, or other code, share one existing multi-source cache
     * manager instead of creating a private one.
     */
    public GFICompositeCacheManager(GFIMultiSrcCacheManager p_CacheMgr)
    {
        super();
        m_MultiSrcCacheMgr = p_CacheMgr;
    }

    /**
     * If the primary type is already registered, its existing relationship manager is kept and the
     * classes passed in are not used for it; missing caches are still created, so a repeated call
     * with the same arguments changes nothing. An empty source-system array registers the
     * relationship but creates no caches.
     */
    public void newPrimaryAndCompositeCaches(
        int p_PrimaryEntityType, 
        Class p_PrimaryEntityClass,
        String[] p_PrimarySrcSyss, 
        int p_CompositeEntityType, 
        Class p_CompositeEntityClass)
        throws GFICacheException
    {
        if (!isPrimaryEntity(p_PrimaryEntityType))
        {
            CompositeKeyRelationshipManager l_CompRelMgr =          
                new CompositeKeyRelationshipManager(
                    p_PrimaryEntityType, 
                    p_PrimaryEntityClass, 
                    p_PrimarySrcSyss, 
                    p_CompositeEntityType, 
                    p_CompositeEntityClass);
            
            m_RelationshipSet.put(new Integer(p_PrimaryEntityType), l_CompRelMgr);
        }
        
        // Primary and composite caches are paired per source system; for systems "A" and "B" up to
        // four caches are created: primary/A, composite/A, primary/B, composite/B.
        for (int i=0; i<p_PrimarySrcSyss.length; i++)
        {
            if (!m_MultiSrcCacheMgr.cacheExists(p_PrimaryEntityType, p_PrimarySrcSyss[i]))
            {                
                cat.debug(
                    "Add new cache.  Entity Type: " + p_PrimaryEntityType 
                    + "; Entity Class: " + p_PrimaryEntityClass.getName() 
                    + "; Entity Source System: " + p_PrimarySrcSyss[i]);
                m_MultiSrcCacheMgr.newCache(
                    p_PrimaryEntityType, 
                    p_PrimaryEntityClass, 
                    p_PrimarySrcSyss[i]);
            }
            
            if (!m_MultiSrcCacheMgr.cacheExists(p_CompositeEntityType, p_PrimarySrcSyss[i]))
            {
                cat.debug(
                    "Add new cache.  Entity Type: " + p_CompositeEntityType 
                    + "; Entity Class: " + p_CompositeEntityClass.getName() 
                    + "; Entity Source System: " + p_PrimarySrcSyss[i]);
                m_MultiSrcCacheMgr.newCache(
                    p_CompositeEntityType, 
                    p_CompositeEntityClass, 
                    p_PrimarySrcSyss[i]);
            }
        }        
    }

    /**
     * Covers every primary type registered so far; types registered after this call get no
     * listener until it is called again.
     */
    public void addPrimaryCacheListeners()
        throws GFICacheException
    {
        Enumeration e = m_RelationshipSet.keys();
        
        while (e.hasMoreElements())
        {
            addPrimaryCacheListeners(((Integer)e.nextElement()).intValue());
        }    
    }    

    /**
     * One listener instance serves all source systems of the type, and null is passed as closure
     * data. The type must already be registered, because its source systems are read from its
     * relationship manager.
     */
    public void addPrimaryCacheListeners(int p_PrimaryEntityType)
        throws GFICacheException
    {
        if (!isPrimaryEntity(p_PrimaryEntityType))
        {
            throw new GFICacheException(
                "You cannot add a cache listener for an entity that has not be designated as primary");
        }
        
        GFIPrimaryCacheListener l_PrimaryListener = new GFIPrimaryCacheListener();
        CompositeKeyRelationshipManager l_CompRelMgr = getKeyRelMgr(p_PrimaryEntityType);

        String[] l_PrimarySrcSys = l_CompRelMgr.getPrimarySrcSyss();
        
        for (int i=0; i<l_PrimarySrcSys.length; i++)
        {
            cat.debug(
                "Adding new cache listener.  Entity Type: " + p_PrimaryEntityType 
                + "; Entity Source System: " + l_PrimarySrcSys[i]);
            
            m_MultiSrcCacheMgr.addListener(
                p_PrimaryEntityType, 
                l_PrimaryListener, 
                l_PrimarySrcSys[i], 
                null);
        }
    }    
    
    
    public final GFIMultiSrcCacheManager getMultiSrcCacheManager()
    {
        return m_MultiSrcCacheMgr;
    }
    
    /**
     * Replaces the relationship manager of an already registered type. addSecondaryCaches runs
     * before the put, so if it throws, the previous manager stays in the map.
     */
    public void addKeyRelationshipManager(
        int p_PrimaryEntityType, 
        CompositeKeyRelationshipManager p_CompRelMgr)
        throws GFICacheException
    {
        if (!isPrimaryEntity(p_PrimaryEntityType))
        {
            throw new GFICacheException(
                "Primary Entity Type passed in is NOT registered as a primary entity with the Composite Cache Manager.");
        }
        
        // Guards against storing a manager under a type it does not describe, which would make
        // getKeyRelMgr return the wrong manager for that type.
        if (p_CompRelMgr.getPrimaryEntityType() != p_PrimaryEntityType)
        {
                throw new GFICacheException(
                "Primary Entity type passed in and Primary Entity Type of Composite Key Relationship Manager do not match.");
        }
        
        p_CompRelMgr.addSecondaryCaches(m_MultiSrcCacheMgr);
        m_RelationshipSet.put(new Integer(p_PrimaryEntityType), p_CompRelMgr);
    }

    /**
     * Blocks in the shared EntityLockerCache until the lock for the key built from the entity is
     * granted. The caller must pass the returned key to releaseLock; every path in this class that
     * takes a lock releases it before returning.
     */
    public EntityKey getLock(int p_EventType, GFIBaseEntity p_Entity)
    {
        EntityLockerCache l_LockerCache = EntityLockerCache.getInstance();
        EntityKey l_Key = new EntityKey(p_Entity);
        EntityRequest l_Request = new EntityRequest(1, p_Entity);
        
        if (cat.isDebugEnabled()) cat.debug("Attempting to obtain lock for " + l_Key.toString());
        l_LockerCache.getLock(l_Key, l_Request);
        if (cat.isDebugEnabled()) cat.debug("Lock obtained for " + l_Key.toString());
        
        return l_Key;
    }
    
    public void releaseLock(EntityKey p_Key)
    {
        if (cat.isDebugEnabled()) cat.debug("Attempting to release lock for " + p_Key.toString());
        EntityLockerCache.getInstance().releaseLock(p_Key);
        if (cat.isDebugEnabled()) cat.debug("Lock released for " + p_Key.toString());
    }
    
    /**
     * The lock is taken on the primary entity's key for the whole build. If createCompositeEntity
     * returns null, only warnings are logged and nothing is stored. Entities of unregistered types
     * are logged as errors and skipped without locking.
     */
    public void processCacheAddEvent(GFIBaseEntity p_Entity)
    {
        if (isPrimaryEntity(p_Entity.getEntityType()))
        {
            EntityKey l_Key = getLock(GFICacheEvent.ADD, p_Entity);
            CompositeKeyRelationshipManager l_RelMgr = getKeyRelMgr(p_Entity.getEntityType());
            GFICompositeInterface l_Composite = l_RelMgr.createCompositeEntity(p_Entity);
            
            if (null != l_Composite)
            {
                // The primary listener can be attached at once, but secondary listeners only after
                // populateSecondaryEntities has filled the secondary slots; the composite is
                // stored last, with notification on, once it is complete.
                registerPrimaryEntityListener(l_Composite);
                l_RelMgr.populateSecondaryEntities(l_Composite);
                registerSecondaryEntityListeners(l_Composite);
                addUpdate(l_Composite);
            }
            else
            {
                cat.warn("Composite Entity for Primary Entity with the following characteristics, did not generate.");
                cat.warn("Primary Entity Type: " + p_Entity.getEntityType());
                cat.warn("Primary Entity ID: " + p_Entity.getEntityID());
                cat.warn("Primary Entity Version: " + p_Entity.getEntityVersion());
                cat.warn("Primary Entity SrcSys: " + p_Entity.getEntitySourceSystem());
            }
            
            releaseLock(l_Key);
        }
        else
        {
            cat.error("This entity is not a registered primary entity.  Entity type: "
                        + p_Entity.getEntityType());
        }
    }
    
    /**
     * Returns null for a type that was never registered, so callers that skip isPrimaryEntity must
     * handle null.
     */
    public CompositeKeyRelationshipManager getKeyRelMgr(int p_EntityType)
    {
        return (CompositeKeyRelationshipManager)m_RelationshipSet.get(
            new Integer(p_EntityType));
    }
    
    /**
     * Always stores with notification on; use the two-argument form to store without notifying.
     */
    public void addUpdate(GFIBaseEntity p_Entity)
    {
        m_MultiSrcCacheMgr.addUpdate(p_Entity, true);
    }
    
    public void addUpdate (GFIBaseEntity p_Entity, boolean p_Notify)
    {
        m_MultiSrcCacheMgr.addUpdate(p_Entity, p_Notify);
    }
    
    public void addEntityListener(
        int p_EntityType, GFIBaseEntity p_Entity, GFIEntityCallback p_Callback, String p_SrcSys)
    {
        m_MultiSrcCacheMgr.addEntityListener(p_EntityType, p_Entity, p_Callback, p_SrcSys);
    }
    
    public void removeEntityListener(
        int p_EntityType, GFIBaseEntity p_Entity, GFIEntityCallback p_Callback, String p_SrcSys)
    {
        m_MultiSrcCacheMgr.removeEntityListener(p_EntityType, p_Entity, p_Callback, p_SrcSys);
    }    
    
    /**
     * Each call builds a new callback whose target is the composite, so notify later receives that
     * composite as targetEntity. Nothing is attached if the composite has no primary.
     */
    private void registerPrimaryEntityListener(GFICompositeInterface p_Composite)
    {
        GFIBaseEntity l_Primary = p_Composite.getPrimaryEntity();
        GFIEntityCallback l_Callback = new GFIEntityCallback(this, p_Composite);

        if (null != l_Primary)
        {
            addEntityListener(
                l_Primary.getEntityType(), 
                l_Primary, 
                l_Callback, 
                l_Primary.getEntitySourceSystem());
        }
    }
    
    /**
     * All secondaries of one composite share a single callback; a null array or null slots are
     * skipped, so a partly populated composite is accepted.
     */
    private void registerSecondaryEntityListeners(GFICompositeInterface p_Composite)
    {
        GFIBaseEntity[] l_Secondaries = p_Composite.getSecondaryEntities();
        GFIEntityCallback l_Callback = new GFIEntityCallback(this, p_Composite);
        
        if (null != l_Secondaries)
        {
            for (int i=0; i<l_Secondaries.length; i++)
            {
                if (null != l_Secondaries[i])
                {
                    addEntityListener(
                        l_Secondaries[i].getEntityType(), 
                        l_Secondaries[i], 
                        l_Callback, 
                        l_Secondaries[i].getEntitySourceSystem());
                }
            }
        }
    }
    
    private boolean isPrimaryEntity(int p_EntityType)
    {
        return (m_RelationshipSet.containsKey(new Integer(p_EntityType)));
    }

    /**
     * updatedEntity is the entity that changed; targetEntity is the composite that the callback
     * was built with.
     */
    public void notify(int type,
                       GFIBaseEntity updatedEntity,
                       GFIBaseEntity targetEntity)
    {
        switch (type)
        {
            // DELETE and CLEAR both remove the entity from the composite, and all other types
            // are ignored.
            case GFICacheEvent.UPDATE :
            {
                updateEntity(updatedEntity, targetEntity);
                break;
            }
            case GFICacheEvent.DELETE :
            {
                deleteEntity(updatedEntity, targetEntity);
                break;
            }
            case GFICacheEvent.CLEAR :
            {
                deleteEntity(updatedEntity, targetEntity);
                break;
            }
            default :
            {
            }
        }
    }
    
    /**
     * The lock is taken on the changed entity's key, not on the composite. For a primary change,
     * the composite takes the primary's version and previous version, so the composite's version
     * follows its primary. A secondary replaces the slot chosen by its entity type. A target that
     * is not a composite is ignored without logging.
     */
    private void updateEntity(GFIBaseEntity updatedEntity, GFIBaseEntity targetEntity)
    {
        if ((null != targetEntity) && (null != updatedEntity))
        {
            if (targetEntity instanceof GFICompositeInterface)
            {
                EntityKey l_Key = getLock(GFICacheEvent.UPDATE, updatedEntity);
                GFICompositeInterface l_Comp = (GFICompositeInterface) targetEntity;
                
                if (isPrimaryEntity(updatedEntity.getEntityType()))
                {
                    cat.debug("Updating Primary Entity. Type=" 
                                + updatedEntity.getEntityType() + "; ID="
                                + updatedEntity.getEntityID() + "; Version="
                                + updatedEntity.getEntityVersion());
                                
                    l_Comp.setEntityVersion(updatedEntity.getEntityVersion());
                    l_Comp.setPrevEntityVersion(updatedEntity.getPrevEntityVersion());
                    l_Comp.setPrimaryEntity(updatedEntity);
                }
                else
                {
                    cat.debug("Updating Secondary Entity. Type=" 
                                + updatedEntity.getEntityType() + "; ID="
                                + updatedEntity.getEntityID() + "; Version="
                                + updatedEntity.getEntityVersion());
                                
                    l_Comp.setSecondaryEntity(updatedEntity.getEntityType(), updatedEntity);
                }
                
                // The primary is read back after the change because deleteEntity sets it to null;
                // an update arriving for such a composite stops here and releases the lock.
                GFIBaseEntity l_Entity = l_Comp.getPrimaryEntity();
                
                if (null == l_Entity)
                {
                    cat.error("Primary Entity NULL!  Comp Entity Info (" + l_Comp.getEntityType()
                    + "," + l_Comp.getEntityID() + "," + l_Comp.getEntitySourceSystem()
                    + ")");
                    cat.error("Unable to validate entity relationships!");
                    releaseLock(l_Key);
                    return;
                }
                
                // The relationship manager comes from the primary's type, and this manager is
                // passed to validateComposite. Only a composite that passes validation is stored
                // again; a failed one is left unchanged in the cache.
                CompositeKeyRelationshipManager l_RelMgr = 
                    getKeyRelMgr(l_Comp.getPrimaryEntity().getEntityType());
                    
                if (!l_RelMgr.validateComposite(l_Comp, this))
                {
                    cat.warn("Composite Relationship No Longer Valid.  Recreation failed.");
                    releaseLock(l_Key);
                    return;
                }
                else
                {
                    addUpdate(l_Comp);
                }
                
                releaseLock(l_Key);    
            }
        }
        else
        {
            if (null == targetEntity)
            {
                cat.error("Composite Entity is NULL.");
            }
            
            if (null == updatedEntity)
            {
                cat.error("Updated Entity is NULL.");
            }
        }
    }
    
    /**
     * A primary deletion ends the whole composite: listeners on the primary and on every non-null
     * secondary are removed, and the composite is deleted from its cache. A secondary deletion
     * removes only that entity's listener, empties its slot and stores the composite again without
     * it. Null arguments or a non-composite target are ignored.
     */
    private void deleteEntity(GFIBaseEntity deletedEntity, GFIBaseEntity targetEntity)
    {
        if ((null != targetEntity) && (null != deletedEntity)
            && (targetEntity instanceof GFICompositeInterface))
        {
            EntityKey l_Key = getLock(GFICacheEvent.DELETE, deletedEntity);
            // A new callback with the same target is built here for removal; it is not the
            // instance that was registered.
            GFIEntityCallback l_Callback = new GFIEntityCallback(this, targetEntity);            
            GFICompositeInterface l_Comp = (GFICompositeInterface) targetEntity;

            if (isPrimaryEntity(deletedEntity.getEntityType()))
            {
                cat.debug("removeEntityListener(" + deletedEntity.getEntityType() + "," 
                    + deletedEntity.getEntityID() + ","
                    + deletedEntity.getEntitySourceSystem() + ")");
                    
                removeEntityListener(deletedEntity.getEntityType(), deletedEntity,
                    l_Callback, deletedEntity.getEntitySourceSystem());
                GFIBaseEntity[] l_Secondaries = l_Comp.getSecondaryEntities();
                
                if (null != l_Secondaries)
                {
                    for (int i=0; i<l_Secondaries.length; i++)
                    {
                        if (null != l_Secondaries[i])
                        {
                            cat.debug("removeEntityListener(" + l_Secondaries[i].getEntityType() 
                                + "," + l_Secondaries[i].getEntityID() 
                                + "," + l_Secondaries[i].getEntitySourceSystem() + ")");
                            
                            removeEntityListener(
                                l_Secondaries[i].getEntityType(), 
                                l_Secondaries[i],
                                l_Callback, 
                                l_Secondaries[i].getEntitySourceSystem());
                        }
                    }
                }
                
                // The primary is cleared before the cache delete, so any later update that still
                // reaches updateEntity for this composite finds a null primary and returns there.
                l_Comp.setPrimaryEntity(null);
                m_MultiSrcCacheMgr.delete(l_Comp.getEntityType(), l_Comp.getEntityID(), 
                    true, l_Comp.getEntitySourceSystem());
            }
            else
            {
                cat.debug("removeEntityListener(" + deletedEntity.getEntityType() + "," 
                    + deletedEntity.getEntityID() 
                    + "," + deletedEntity.getEntitySourceSystem() + ")");
                
                removeEntityListener(deletedEntity.getEntityType(), deletedEntity,
                        l_Callback, deletedEntity.getEntitySourceSystem());
                l_Comp.setSecondaryEntity(deletedEntity.getEntityType(), null);
                addUpdate(l_Comp);
            }
            
            releaseLock(l_Key);    
        }
    }    

    /**
     * Inner listener attached to the primary caches; it calls the enclosing manager's
     * processCacheAddEvent, so adds to a primary cache produce composites. Only ADD events are
     * acted on, every entity in each ADD event is processed in order, and the closure data is
     * ignored.
     */
    class GFIPrimaryCacheListener implements GFICacheListenerWithClosure
    {
        public void cacheUpdate(GFICacheEvents p_Events, Object p_closureData)
        {
            Iterator iter = p_Events.getData().iterator();
            
            while (iter.hasNext())
            {
                GFICacheEvent l_Event = (GFICacheEvent)iter.next();
                
                if (isAdd(l_Event))
                {
                    GFIBaseEntity[] l_Entities = l_Event.getObjects();
                    
                    for (int i=0; i<l_Entities.length; i++)
                    {
                        cat.debug("Calling processCacheAddEvent.  Type=" 
                            + l_Entities[i].getEntityType()+ "; ID=" 
                            + l_Entities[i].getEntityID() + "; Version=" 
                            + l_Entities[i].getEntityVersion());
                        processCacheAddEvent(l_Entities[i]);
                        
                    }
                }
            }
        }
        
        /**
         * Left empty, so nothing is done when events arrive through the variant without closure
         * data.
         */
        public void cacheUpdate(GFICacheEvents p_Events)
        {
        }
        
        /**
         * Types other than ADD are skipped by cacheUpdate; updates and deletes of primaries reach
         * this manager through the entity callbacks and notify instead.
         */
        private boolean isAdd(GFICacheEvent p_Event)
        {
            if (p_Event.getType() == GFICacheEvent.ADD)
            {
                return true;
            }
            
            return false;
        }
    }     
}
