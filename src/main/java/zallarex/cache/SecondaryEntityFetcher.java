package zallarex.cache;

import zallarex.entities.GFIBaseEntity;

/**
 * Finds the secondary entity of a composite: the entity of the given type whose fields, named in
 * order, hold the primary's values; null if there is none.
 */
public interface SecondaryEntityFetcher {
    GFIBaseEntity getEntity(int secondaryType, String[] secondaryFieldNames, Object[] primaryValues);
}
