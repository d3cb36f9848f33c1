/*
 * Wraps a single online id string; type 16 keys it in EntityRegisterHelper's registry.
 */
package zallarex.entities;

/**
 * An online id.
 */
public class GFIOnlineIdsEntity extends GFIBaseEntity {
    private String onlineId;

    public int getEntityType() {
        return 16;
    }

    public String getOnlineId() {
        return onlineId;
    }

    public void setOnlineId(String onlineId) {
        this.onlineId = onlineId;
    }
}
