package zallarex.cache;

import zallarex.entities.GFIBaseEntity;

/**
 * Gives a column's value of an entity.
 */
public interface GetInterface {
    Object getValue(GFIBaseEntity e);
}
