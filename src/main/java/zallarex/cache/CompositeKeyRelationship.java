package zallarex.cache;

import zallarex.entities.GFIBaseEntity;
import zallarex.entities.GFICompositeInterface;
import zallarex.entities.GFIEntityCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;

import org.apache.log4j.Category;

/**
 * <p>Class which defines the relationship between a GFICompositeInterface and
 * to a Secondary Entity which is needed by the Composite.</p>
 */
public class CompositeKeyRelationship {

static Category cat = Category.getInstance(CompositeKeyRelationship.class.getName());
private static final Object[] _NO_ARGS = new Object[0];

  private Class
    m_PrimaryEntityClass    =   null;
    
  private ArrayList
    m_PrimaryCacheColumns   =   new ArrayList();
    
  private int                  
    m_SecondaryEntityType;
    
  private String[]                  
    m_SecondarySrcSyss      =   null;
    
  private Class
    m_SecondaryEntityClass  =   null;

  private ArrayList
    m_SecondaryCacheColumns =   new ArrayList();

  private SecondaryEntityFetcher 
    m_EntityFetcher         =   null;

  /**
   * Constructor used only by CompositeKeyRelationshipManager.
   */
  CompositeKeyRelationship(      
      int p_SecondaryEntityType,
      Class p_SecondaryEntityClass,
      String[] p_SecondarySrcSyss,
      String[] p_SecondaryFieldNames,
      Class p_PrimaryEntityClass,
      String[] p_PrimaryFieldNames
      ) {
    
    m_SecondaryEntityType   =   p_SecondaryEntityType;
    m_SecondaryEntityClass  =   p_SecondaryEntityClass;
    m_SecondarySrcSyss      =   p_SecondarySrcSyss;
    m_PrimaryEntityClass    =   p_PrimaryEntityClass;

    // Pre-populate the Columns used to read the field values.
    populateColumnValues(m_SecondaryEntityClass, p_SecondaryFieldNames, m_SecondaryCacheColumns);
    populateColumnValues(m_PrimaryEntityClass, p_PrimaryFieldNames, m_PrimaryCacheColumns);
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
   * Return the Entity Type for the Secondary Entity.
   *
   * @return
   *    Entity Type for the Secondary Entity.
   */
  public final int getSecondaryEntityType() {
    return m_SecondaryEntityType;
  }

  /**
   *
   * @return The Secondary Entity Source System
   */
  public final String[] getSecondarySrcSyss() {
    return m_SecondarySrcSyss;
  }

  /**
   * Return the Secondary Entity Class.
   *
   * @return
   *    The Secondary Entity Class.
   */
  public final Class getSecondaryEntityClass() {
    return m_SecondaryEntityClass;
  }

  /**
   * Establish the SecondaryEntityFetcher that is used to retreive secondary
   * entities in the correct context.
   *
   * @param p_SecondaryEntityFetcher The SecondaryEntityFetcher to use.
   */
  public void setSecondaryEntityFetcher(SecondaryEntityFetcher p_SecondaryEntityFetcher) {
    m_EntityFetcher = p_SecondaryEntityFetcher;
  }

  /**
   * Obtain a reference to the SecondaryEntityFetcher.
   */
  public SecondaryEntityFetcher getSecondaryEntityFetcher() {
    return m_EntityFetcher;
  }

  /**
   * Retreive the Secondary Entity Linked to the Primary Entity Passed in.
   *
   * @param p_PrimaryEntity
   *    The Primary Entity which will be used to look up the Secondary Entity
   *    to be matched with.
   * @return
   *    The GFIBaseEntity of type m_SecondaryEntityType at the proper snapshot
   *    linked to the Primary Entity specified.
   */
  public GFIBaseEntity getSecondaryEntity(GFIBaseEntity p_PrimaryEntity) {

    // isInstance is false for null, so a null primary is rejected here as well as one of the wrong
    // class.
    if (false == m_PrimaryEntityClass.isInstance(p_PrimaryEntity)) {
      cat.error("Base Entity passed in is not an instance of the Primary Entity Class registered.");
      cat.error("Primary Entity Class Registered: " + m_PrimaryEntityClass.getName());
      return null;
    }
    
    if (null == m_EntityFetcher) {
      cat.error("No SecondaryEntityFetcher defined for EntityType: " + m_SecondaryEntityType);
      return null;
    }

    // pull out all the field values from the primary (composite Entity)
    Object[] l_PrimaryValues = new Object[m_PrimaryCacheColumns.size()];
    for (int i=0; i<m_PrimaryCacheColumns.size(); i++) {
      Column l_Column = (Column)m_PrimaryCacheColumns.get(i);
      l_PrimaryValues[i] = l_Column.getValue(p_PrimaryEntity);
    }
    
    // pull out the field names fromthe secondary (lookup Entity)
    String[] l_SecondaryFieldNames = new String[m_SecondaryCacheColumns.size()];
    for (int i=0; i<m_SecondaryCacheColumns.size(); i++) {
      Column l_Column = (Column)m_SecondaryCacheColumns.get(i);
      l_SecondaryFieldNames[i] = l_Column.getName();
    }

    return m_EntityFetcher.getEntity(m_SecondaryEntityType, l_SecondaryFieldNames, l_PrimaryValues);
  }

  /**
   * Add the CompositeKeyRelationship's Secondary's Cache to the passed in
   * CacheManager.
   * @param p_CacheMgr Specifies which CacheManager to add the Secondary Cache to.
   */
  public void addSecondaryCaches(GFIMultiSrcCacheManager p_CacheMgr)
                                                throws GFICacheException {

    for (int i = 0; i < m_SecondarySrcSyss.length; i++) {
      // Caches that already exist for a type and source system are left alone, so repeated calls
      // create nothing new.
      if (!p_CacheMgr.cacheExists(m_SecondaryEntityType, m_SecondarySrcSyss[i])) {
        cat.debug("Add new cache.  Entity Type: " + m_SecondaryEntityType +
                   "; Entity Class: " + m_SecondaryEntityClass.getName() +
                   "; Entity Source System: " + m_SecondarySrcSyss[i]);
        p_CacheMgr.newCache(m_SecondaryEntityType,
                            m_SecondaryEntityClass,
                            m_SecondarySrcSyss[i]);
      }
    }
  }//addSecondaryCaches

  /**
   * Cycle through all the Primary and Secondary field values, desired of
   * setting up the Comparators and verify that all field values in the
   * Primary and Secondary are what they should be.  If a Secondary Entity
   * does not match that of the primary, the composite will be assigned a new
   * Secondary Entity.
   * @param p_Composite The GFICompositeInterface which is validated.
   * @param p_CacheMgr The CompositeCacheManager.
   * @return True if the Secondary Entity of this GFICompositeInterface is correct.
   *         Otherwise false.
   */
  public boolean validateComposite(GFICompositeInterface p_Composite,
                                    GFICompositeCacheManager p_CacheMgr) {

    GFIBaseEntity l_PrimaryEntity   = p_Composite.getPrimaryEntity();
    GFIBaseEntity l_SecondaryEntity = p_Composite.getSecondaryEntity(m_SecondaryEntityType);

    if (null == l_PrimaryEntity) {
      cat.error("validateComposite: Primary Entity is null.");
      return false;
    }

    if (null == l_SecondaryEntity) {
      cat.warn("validateComposite: Secondary Entity is null.");
      // With no secondary set, reset only tries to attach one. It returns true even when none is
      // found, because there was nothing stale to detach.
      return resetComposite(l_SecondaryEntity, p_Composite, p_CacheMgr);
    }

    // pull out the field values from both the primary and the secondary
    Object[] l_PrimaryValues = new Object[m_PrimaryCacheColumns.size()];
    for (int i=0; i<m_PrimaryCacheColumns.size(); i++) {
      Column l_Column = (Column)m_PrimaryCacheColumns.get(i);
      l_PrimaryValues[i] = l_Column.getValue(l_PrimaryEntity);
    }
    Object[] l_SecondaryValues = new Object[m_SecondaryCacheColumns.size()];
    for (int i=0; i<m_SecondaryCacheColumns.size(); i++) {
      Column l_Column = (Column)m_SecondaryCacheColumns.get(i);
      l_SecondaryValues[i] = l_Column.getValue(l_SecondaryEntity);
    }
    // Length and comparator mismatches return false without resetting the composite. Only
    // differing values trigger a reset.
    if (l_SecondaryValues.length != l_PrimaryValues.length) {
      cat.error("validateComposite:  Primary and Secondary Value lengths are not the same");
      return false;
    }

    // now look at each value and compare to see if the column values of the
    // primary still are equals to those in the secondary
    boolean OK = true;
    for (int i=0; i<l_PrimaryValues.length; i++) {
      // DataTypes gives a wrapper and its primitive one comparator. So an Integer getter on one
      // side and an int getter on the other count as the same type. The comparators come from the
      // columns' types, so a null value (which they order first) is compared too.
      Comparator l_PrimaryCompare    = DataTypes.getComparator(((Column)m_PrimaryCacheColumns.get(i)).getType());
      Comparator l_SecondaryCompare  = DataTypes.getComparator(((Column)m_SecondaryCacheColumns.get(i)).getType());
      
      // the comparators have to be the same type
      if (!l_PrimaryCompare.equals(l_SecondaryCompare)) {
        cat.error("validateComposite:  Comparators not equal.");
        return false;
      }
      
      // the primary and secondary values have to compare equal
      if (0 != l_PrimaryCompare.compare(l_PrimaryValues[i], l_SecondaryValues[i])) {
        cat.error("validateComposite:  Primary Value != Secondary Value.");
        cat.error("validateComposite:  Primary Value = '" + l_PrimaryValues[i] + "'");
        cat.error("validateComposite:  Secondary Value = '" + l_SecondaryValues[i] + "'");
        // Keep scanning instead of returning, so every differing column is logged before the
        // single reset below.
        OK = false;
      }
    }

    if (false == OK) {
      return resetComposite(l_SecondaryEntity, p_Composite, p_CacheMgr);
    }

    return true;
  }

  /**
   * Disconnect from the Old Secondary Composite and Find and replace the new.
   * @return False if no New was found while an Old existed, otherwise true.
   */
  private boolean resetComposite(GFIBaseEntity p_OldSecond, GFICompositeInterface p_Composite,
                                  GFICompositeCacheManager p_CacheMgr) {
    
    GFIBaseEntity l_PrimaryEntity   = p_Composite.getPrimaryEntity();
    GFIEntityCallback l_Callback    = new GFIEntityCallback(
                                                p_CacheMgr,
                                                p_Composite);
    
    // Detach the listener from the old secondary before looking up the new one, so the composite
    // stops getting its change callbacks.
    if (null != p_OldSecond) {
      p_CacheMgr.removeEntityListener(
                        m_SecondaryEntityType,
                        p_OldSecond,
                        l_Callback, p_OldSecond.getEntitySourceSystem());
    }
    
    GFIBaseEntity l_Second = getSecondaryEntity(l_PrimaryEntity);

    // Returns false only when an old secondary was detached and no replacement exists. The
    // composite is then left with no listener for this type.
    if (null == l_Second) {
      if (null == p_OldSecond) {
        return true;
      }
      return false;
    }

    // The listener is registered under the new secondary's own source system, which may differ
    // from the old one.
    p_Composite.setSecondaryEntity(m_SecondaryEntityType, l_Second);
    p_CacheMgr.addEntityListener(m_SecondaryEntityType,
                                  l_Second,
                                  l_Callback,
                                  l_Second.getEntitySourceSystem());
    return true;
  }

  /**
   * Method used only by constructor to initially populate the column values.
   */
  private void populateColumnValues(Class p_Class,String[] p_FieldNames, ArrayList p_Columns) {
    try {

      Method m[] = p_Class.getMethods();

      // Field names outermost, so the columns follow the caller's order of field names.
      for (int j = 0; j < p_FieldNames.length; j++) {
      for (int i =0; i < m.length ; i++){
        // A getter becomes a column only if it is public, takes no arguments, and returns a type
        // DataTypes accepts. Its name must also be "get" plus at least one character, so the
        // substring(3) below is never empty.
        if ((m[i].getName().length() >= 4) &&  // at least one char after "get"
            (m[i].getReturnType() != null) && // ret typ of type Class
            DataTypes.isValid(m[i].getReturnType()) && // data types are valid
            (m[i].getParameterTypes().length == 0) && // no parameters
            (m[i].getName().startsWith("get")) // methds name has prefix
        ) {
          // Copy of the loop index for the anonymous class, which can capture only final locals. i
          // keeps changing after the column is built.
          final int id = i;
            // Field names are given without the "get" prefix and matched case-sensitively. For
            // example, field name "Price" matches getPrice but not getprice.
            if (m[i].getName().substring(3).equals(p_FieldNames[j])) {
              Column l_temp = new Column(p_FieldNames[j],
                                         m[i].getReturnType(),
                                         new GetInterface(){
                                            public Object getValue(GFIBaseEntity e){
                                              try{
                                                // Getters with a primitive return type come back
                                                // boxed, so a long getter yields a Long. This is why
                                                // DataTypes pairs each wrapper with its primitive.
                                                return m[id].invoke(e, _NO_ARGS );
                                              } catch (Exception ex) {
                                                cat.error("Exception in getValue : " + ex);
                                                // A failed call is logged and read as null rather
                                                // than aborting the lookup or validation.
                                                return null;
                                              }
                                            }
                                          },
                                          -1);
                p_Columns.add(l_temp);
            }
        }//if
      }//for
      }
    }//try
    catch (Exception any) {
      // Columns added before a failure stay in the list; the remaining ones are absent.
      cat.error(any.getMessage());
    }
  }
}
