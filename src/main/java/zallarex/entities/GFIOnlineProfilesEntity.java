/*
 * Links an online profile id to the id of a GP profile, both kept as strings rather than as entity
 * references; type 17 is its registry key.
 */
package zallarex.entities;

/**
 * An online profile: its id and its GP profile's id.
 */
public class GFIOnlineProfilesEntity extends GFIBaseEntity {
    private String onlineProfileId;
    private String gpProfileId;

    public int getEntityType() {
        return 17;
    }

    public String getOnlineProfileId() {
        return onlineProfileId;
    }

    public void setOnlineProfileId(String onlineProfileId) {
        this.onlineProfileId = onlineProfileId;
    }

    public String getGpProfileId() {
        return gpProfileId;
    }

    public void setGpProfileId(String gpProfileId) {
        this.gpProfileId = gpProfileId;
    }
}
