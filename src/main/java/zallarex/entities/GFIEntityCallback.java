package zallarex.entities;

/**
 * A listener registered on an entity, with the target it reports for. Two callbacks are equal when
 * their listener and target are equal, so a caller removes one with a new one.
 */
public class GFIEntityCallback {
    private final GFIEntityListener listener;
    private final GFIBaseEntity target;

    public GFIEntityCallback(GFIEntityListener listener, GFIBaseEntity target) {
        this.listener = listener;
        this.target = target;
    }

    public GFIEntityListener getEntityListener() {
        return listener;
    }

    public GFIBaseEntity getTargetEntity() {
        return target;
    }

    public boolean equals(Object o) {
        if (!(o instanceof GFIEntityCallback)) return false;
        GFIEntityCallback c = (GFIEntityCallback) o;
        return java.util.Objects.equals(listener, c.listener) && java.util.Objects.equals(target, c.target);
    }

    public int hashCode() {
        return java.util.Objects.hash(listener, target);
    }
}
