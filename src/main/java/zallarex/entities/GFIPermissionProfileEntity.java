/*
 * Holds a permission profile as three strings (system login, execution source and sub-destination)
 * over the shared entity fields of GFIBaseEntity.
 */
package zallarex.entities;

/**
 * A permission profile of a system login for an execution source and sub-destination.
 */
public class GFIPermissionProfileEntity extends GFIBaseEntity {
    private String systemLogin;
    private String executionSrc;
    private String subDestination;

    /**
     * Returns 10, the number EntityRegisterHelper files this class under and that toString prints
     * as its type.
     */
    public int getEntityType() {
        return 10;
    }

    public String getSystemLogin() {
        return systemLogin;
    }

    public void setSystemLogin(String systemLogin) {
        this.systemLogin = systemLogin;
    }

    public String getExecutionSrc() {
        return executionSrc;
    }

    public void setExecutionSrc(String executionSrc) {
        this.executionSrc = executionSrc;
    }

    public String getSubDestination() {
        return subDestination;
    }

    public void setSubDestination(String subDestination) {
        this.subDestination = subDestination;
    }
}
