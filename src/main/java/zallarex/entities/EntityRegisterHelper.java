package zallarex.entities;

/**
 * Registers the entity classes' ids with the distributed cache's serialization before the cache
 * is made. The entity classes are java.io.Serializable, which the cache serializes without class
 * ids, so there are none to register for them.
 */
public class EntityRegisterHelper {

    public void registerClassIds() {
    }
}
