package zallarex.entities;

import java.util.Map;
import java.util.TreeMap;

/**
 * Registers the entity classes under their class ids (their entity types) before the distributed
 * cache is made, so each id names one class. Registering a second class under an id that is taken
 * fails.
 */
public class EntityRegisterHelper {

    private static final Class[] ENTITY_CLASSES = {
        GFIRDSProductEntity.class, GFIRDSProductScheduleEntity.class, GFIRDSAccountEntity.class,
        GFITPSCMOAnalyticsEntity.class, GFIPermissionProfileEntity.class, GFIGPProfileEntity.class,
        GFIDeskProfileEntity.class, GFIAresUserProfileEntity.class, GFIUserGroupEntity.class,
        GFIAresStrategyProfileEntity.class, GFIOnlineIdsEntity.class, GFIOnlineProfilesEntity.class };

    private static final Map classIds = new TreeMap();

    public void registerClassIds() {
        synchronized (classIds) {
            for (int i = 0; i < ENTITY_CLASSES.length; i++) {
                Integer id;
                try {
                    id = Integer.valueOf(((GFIBaseEntity) ENTITY_CLASSES[i].getDeclaredConstructor().newInstance()).getEntityType());
                } catch (Exception e) {
                    throw new IllegalStateException("Cannot register " + ENTITY_CLASSES[i].getName() + ": " + e);
                }
                Object old = classIds.put(id, ENTITY_CLASSES[i]);
                if (old != null && old != ENTITY_CLASSES[i]) {
                    throw new IllegalStateException("Class id " + id + " of " + ENTITY_CLASSES[i].getName()
                        + " is taken by " + ((Class) old).getName());
                }
            }
        }
    }
}
