package zallarex.entities;

/**
 * CMO analytics of a product; the client returns it but never keeps it in its local cache.
 */
public class GFITPSCMOAnalyticsEntity extends GFIBaseEntity {
    public int getEntityType() {
        return 4;
    }
}
