package zallarex.cache;

import zallarex.entities.GFIBaseEntity;
import zallarex.entities.GFICompositeInterface;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

import org.apache.log4j.Category;

/**
 * Manager class for GFICompositeInterface and their Secondary Entities.
 *
 */
public class CompositeKeyRelationshipManager {

static Category cat = Category.getInstance(CompositeKeyRelationshipManager.class.getName());

  // stores the key = Integer(m_SecondaryEntityType)
  //          value = CompositeKeyRelationship
  private Hashtable
    m_KeyRelationshipSet      =   new Hashtable();
  
  private int
    m_PrimaryEntityType;
  
  private Class
    m_PrimaryEntityClass      =   null;

  private String[]
    m_PrimarySrcSyss          =   null;

  private int
    m_CompositeEntityType;
  
  private Class
    m_CompositeEntityClass    =   null;
    

  /**
   * Create a CompositeKeyRelationshipManager which exists/is-defined by:
   * <ol>
   *   <li> Primary Entity Type </li>
   *   <li> Primary Entity Class </li>
   *   <li> Primary Entity Source System </li>
   *   <li> Composite Entity Type </li>
   *   <li> Composite Entity Class </li>
   * </ol>
   */
  CompositeKeyRelationshipManager(
                          int p_PrimaryEntityType,
                          Class p_PrimaryEntityClass,
                          String[] p_PrimarySrcSyss,
                          int p_CompositeEntityType,
                          Class p_CompositeEntityClass)
                                          throws GFICacheException {

    // Null classes are rejected first, because the reflection checks below would throw on a null
    // argument.
    if (null == p_PrimaryEntityClass) {
      throw new GFICacheException("Primary Entity Class is null.");
    }
    if (null == p_CompositeEntityClass) {
      throw new GFICacheException("Composite Entity Class is null.");
    }
    
    // A GFICacheException thrown inside this try is itself caught below and rethrown wrapped in
    // another GFICacheException. Callers then see the original as the cause.
    try {
      Class l_BaseEntity = Class.forName("zallarex.entities.GFIBaseEntity");

      if (!l_BaseEntity.isAssignableFrom(p_PrimaryEntityClass)) {
        throw new GFICacheException("Primary Entity Class(" +
                                    p_PrimaryEntityClass.getName() + ") passed in is not a derivative of GFIBaseEntity.");
      }
      m_PrimaryEntityClass = p_PrimaryEntityClass;
    }
    catch (Exception any) {
      cat.error(any.getMessage());
      throw new GFICacheException(any);
    }
    
    try {
      Class l_Composite = Class.forName("zallarex.entities.GFICompositeInterface");

      if (!l_Composite.isAssignableFrom(p_CompositeEntityClass)) {
        throw new GFICacheException("Composite Entity Class(" +
                                    p_CompositeEntityClass.getName() + ") passed in is not a derivative of GFICompositeInterface.");
      }
      m_CompositeEntityClass = p_CompositeEntityClass;
    }
    catch (Exception any) {
      cat.error(any.getMessage());
      throw new GFICacheException(any);
    }


    // Type ids and source systems are stored only after both class checks pass; they are not
    // validated.
    m_PrimaryEntityType = p_PrimaryEntityType;
    m_PrimarySrcSyss    = p_PrimarySrcSyss;
    m_CompositeEntityType = p_CompositeEntityType;

    return;
  }

  /**
   * Method used to add a CompositeKeyRelationship to this Manager.
   * @param p_Relationship CompositeKeyRelationship to be added.
   * @throws GFICacheException If the Primary stored here is not equivalent.
   */
  public void addKeyRelationship(CompositeKeyRelationship p_Relationship)
                                                      throws GFICacheException {
    // Every relationship in this manager must read its primary fields from the same class as the
    // manager.
    if (false == m_PrimaryEntityClass.equals(p_Relationship.getPrimaryEntityClass()))  {
      throw new GFICacheException("Primary Entity of CompositeKeyRelationship != " +
                                  "Primary Entity of Manager!");
    }

    // Keyed by secondary type, so adding a second relationship for the same type replaces the
    // first.
    m_KeyRelationshipSet.put(new Integer(p_Relationship.getSecondaryEntityType()),
                             p_Relationship);
  }

  /**
   * Method used to add a GFICompositeInterface relationship defined by:
   * <ol>
   *   <li> Secondary Entity Type </li>
   *   <li> Secondary Entity Class </li>
   *   <li> Secondary Entity Source System </li>
   *   <li> Secondary Field Names </li>
   *   <li> Primary Field Names </li>
   *   <li> Secondary Entity Fetcher </li>
   * </ol>
   * to this Manager.
   */
  public void addKeyRelationship(
                  int       p_SecondaryEntityType,
                  Class     p_SecondaryEntityClass,
                  String[]  p_SecondarySrcSyss,
                  String[]  p_SecondaryFieldNames,
                  String[]  p_PrimaryFieldNames,
                  SecondaryEntityFetcher p_EntityFetcher)
                  throws GFICacheException {
                  
    // Every getter name is checked before the relationship is built. A missing getter throws and
    // leaves the existing set unchanged.
    for (int i = 0 ; i < p_SecondaryFieldNames.length; i++) {

      if (false == ClassValidator.getMethodExists(p_SecondaryEntityClass, p_SecondaryFieldNames[i]))  {
        throw new GFICacheException("Get Method get" + p_SecondaryFieldNames[i] +
                                    " does not exist in Class: " + p_SecondaryEntityClass.getName());
      }
    }

    for (int i = 0 ; i < p_PrimaryFieldNames.length; i++) {

      if (false == ClassValidator.getMethodExists(m_PrimaryEntityClass, p_PrimaryFieldNames[i]))  {
        throw new GFICacheException("Get Method get" + p_PrimaryFieldNames[i] +
                                    " does not exist in Class: " + m_PrimaryEntityClass.getName());
      }
    }

    CompositeKeyRelationship l_relationship = new
                    CompositeKeyRelationship(p_SecondaryEntityType,
                                             p_SecondaryEntityClass,
                                             p_SecondarySrcSyss,
                                             p_SecondaryFieldNames,
                                             m_PrimaryEntityClass,
                                             p_PrimaryFieldNames);

    // The fetcher is not checked here. A null fetcher makes every lookup for this type log an
    // error and return null.
    l_relationship.setSecondaryEntityFetcher(p_EntityFetcher);
    m_KeyRelationshipSet.put(new Integer(p_SecondaryEntityType), l_relationship);
  }

  /**
   * Return the Entity Type for the Primary Entity.
   *
   * @return
   *    Entity Type for the Primary Entity.
   */
  public final int getPrimaryEntityType() {
    return m_PrimaryEntityType;
  }
  
  /**
   * Return the Primary Entity Class.
   *
   * @return
   *    The Primary Entity Class.
   */
  public final Class getPrimaryEntityClass() {
    return m_PrimaryEntityClass;
  }
  
  /**
   *
   * @return The Primary Entity Source System
   */
  public final String[] getPrimarySrcSyss() {
    return m_PrimarySrcSyss;
  }

  /**
   * Return the Entity Type for the Composite Entity.
   *
   * @return
   *    Entity Type for the Composite Entity.
   */
  public final int getCompositeEntityType() {
    return m_CompositeEntityType;
  }
  
  /**
   * Return the Composite Entity Class.
   *
   * @return
   *    The Composite Entity Class.
   */
  public final Class getCompositeEntityClass() {
    return m_CompositeEntityClass;
  }
  
  /**
   * Create a Composite Entity holding the Primary Entity.
   * @param p_PrimaryEntity The Primary Entity which is expanded to CompositeEntity.
   */
  public GFICompositeInterface createCompositeEntity(GFIBaseEntity p_PrimaryEntity) {

    try {
      // newInstance requires an accessible no-argument constructor on the composite class.
      GFICompositeInterface l_Composite = (GFICompositeInterface) m_CompositeEntityClass.newInstance();
      
      // The composite takes its id, versions and source system from the primary, so it is
      // identified like the primary it wraps.
      l_Composite.setEntityID(p_PrimaryEntity.getEntityID());
      l_Composite.setEntityVersion(p_PrimaryEntity.getEntityVersion());
      l_Composite.setPrevEntityVersion(p_PrimaryEntity.getPrevEntityVersion());
      l_Composite.setEntitySourceSystem(p_PrimaryEntity.getEntitySourceSystem());
                                        
      l_Composite.setPrimaryEntity(p_PrimaryEntity);

      return l_Composite;
    }
    catch (Exception any) {
      // Any failure, including a null primary, is logged and yields null instead of an exception.
      cat.error("Exception occured while trying to create GFICompositeInterface.");
      cat.error(any.getMessage());
      any.printStackTrace(System.out);
    }

    return null;
  }//createCompositeEntity

  /**
   * {@link #createCompositeEntity} is called,{@link #populateSecondaryEntities}
   * follow to enrich the base composite with secondary Entities.
   * @param p_Composite   The base composite, already containing primary.
   */
  public void populateSecondaryEntities(GFICompositeInterface p_Composite)
  {
    try
    {
      GFIBaseEntity l_PrimaryEntity   = p_Composite.getPrimaryEntity();

      // Hashtable enumeration order is unspecified, so secondaries are filled in no particular
      // order.
      Enumeration e = m_KeyRelationshipSet.elements();
      while (e.hasMoreElements()) {
        CompositeKeyRelationship l_Relationship =
                    (CompositeKeyRelationship)e.nextElement();

        GFIBaseEntity l_SecondaryEntity =
                  l_Relationship.getSecondaryEntity(l_PrimaryEntity);

        // A relationship that finds no secondary leaves that slot unset; the other relationships
        // are still applied.
        if(null!=l_SecondaryEntity)
        {
          // Stored under the found entity's own type, not the key the relationship is registered
          // under.
          p_Composite.setSecondaryEntity
              (l_SecondaryEntity.getEntityType(), l_SecondaryEntity);
        }
      }
    }
    catch (Exception any) {
      cat.error("Exception occured while trying to create GFICompositeInterface.");
      cat.error(any.getMessage());
      any.printStackTrace(System.out);
    }
  }


  /**
   * Initialize all Secondary Caches.
   * @param p_CacheMgr The CacheManager resource.
   */
  public void addSecondaryCaches(GFIMultiSrcCacheManager p_CacheMgr)
                                                throws GFICacheException {
    // An exception from one relationship stops the loop; caches already created by earlier ones
    // remain.
    Enumeration e = m_KeyRelationshipSet.elements();
    while (e.hasMoreElements()) {
      CompositeKeyRelationship l_Relationship = (CompositeKeyRelationship)e.nextElement();
      l_Relationship.addSecondaryCaches(p_CacheMgr);
    }
  }//addSecondaryCaches

  /**
   * Call validateComposite for each CompositeKeyRelationship in this Manager.
   * @param p_Composite The GFICompositeInterface which is validated.
   * @param p_CacheMgr The CompositeCacheManager to be used to exapnd the Composite's Secondary.
   * @return True if all Secondary Entities are correct, false otherwise.
   */
  public boolean validateComposite(GFICompositeInterface p_Composite,
                                    GFICompositeCacheManager p_CacheMgr) {

    try {
      boolean isValid = true;
      boolean retValid = true;
      Enumeration e = m_KeyRelationshipSet.elements();
      while (e.hasMoreElements()) {
        CompositeKeyRelationship l_Relationship = (CompositeKeyRelationship)e.nextElement();
        // Every relationship is validated even after one fails, so each can reset its own stale
        // secondary.
        isValid = l_Relationship.validateComposite(p_Composite, p_CacheMgr);
        if (false == isValid) {
          retValid = false;
        }    
      }
      return retValid;
    }
    catch (NoSuchElementException nsee) {
      // Only NoSuchElementException is caught here; any other exception from a relationship
      // reaches the caller.
      cat.error("Exception occured while trying to validateComposite.");
      cat.error(nsee.getMessage());
    }

    return false;
  }
}
