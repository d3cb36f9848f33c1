/*
 * Groups one primary entity with secondary entities kept in a TreeMap keyed by type, so each type
 * holds at most one entity and a later set replaces the earlier one.
 */
package zallarex.entities;

/**
 * An entity made of a primary entity and secondary entities, one slot per secondary type.
 */
public abstract class GFICompositeInterface extends GFIBaseEntity {
    private GFIBaseEntity primaryEntity;
    private final java.util.Map secondaryEntities = new java.util.TreeMap();

    public GFIBaseEntity getPrimaryEntity() {
        return primaryEntity;
    }

    public void setPrimaryEntity(GFIBaseEntity primaryEntity) {
        this.primaryEntity = primaryEntity;
    }

    public GFIBaseEntity getSecondaryEntity(int type) {
        return (GFIBaseEntity) secondaryEntities.get(Integer.valueOf(type));
    }

    /**
     * A null entity removes the slot instead of storing null, so getSecondaryEntities returns no
     * null elements.
     */
    public void setSecondaryEntity(int type, GFIBaseEntity entity) {
        if (entity == null) {
            secondaryEntities.remove(Integer.valueOf(type));
        } else {
            secondaryEntities.put(Integer.valueOf(type), entity);
        }
    }

    public GFIBaseEntity[] getSecondaryEntities() {
        return (GFIBaseEntity[]) secondaryEntities.values().toArray(new GFIBaseEntity[0]);
    }
}
