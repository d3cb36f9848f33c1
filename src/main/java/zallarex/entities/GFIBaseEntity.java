/*
 * Gives every entity the fields the cache tracks across versions: an id, the current and previous
 * version, and a source system. Each subclass adds only its fixed type number through
 * getEntityType. Because the class is Serializable, the whole object graph of a subclass is what
 * GFIEntityFactory writes into a message.
 */
package zallarex.entities;

import java.io.Serializable;

/**
 * Base of every cached entity: its id, type, version, previous version and source system.
 * A concrete class fixes its own entity type.
 */
public abstract class GFIBaseEntity implements Serializable {
    private int entityID;
    private int entityVersion;
    private int prevEntityVersion;
    private String entitySourceSystem;

    /**
     * Must return the same constant for every instance of a class, because EntityRegisterHelper
     * reads it from a fresh instance to key its registry.
     */
    public abstract int getEntityType();

    public int getEntityID() {
        return entityID;
    }

    public void setEntityID(int entityID) {
        this.entityID = entityID;
    }

    public int getEntityVersion() {
        return entityVersion;
    }

    public void setEntityVersion(int entityVersion) {
        this.entityVersion = entityVersion;
    }

    public int getPrevEntityVersion() {
        return prevEntityVersion;
    }

    public void setPrevEntityVersion(int prevEntityVersion) {
        this.prevEntityVersion = prevEntityVersion;
    }

    public String getEntitySourceSystem() {
        return entitySourceSystem;
    }

    public void setEntitySourceSystem(String entitySourceSystem) {
        this.entitySourceSystem = entitySourceSystem;
    }

    public String toString() {
        return getClass().getName() + "[type=" + getEntityType() + ", id=" + entityID + ", version="
            + entityVersion + ", src=" + entitySourceSystem + "]";
    }
}
