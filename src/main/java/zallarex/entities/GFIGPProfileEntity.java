/*
 * Holds a GP profile's number, execution source and sub-destination as strings over the shared
 * fields of GFIBaseEntity.
 */
package zallarex.entities;

/**
 * A GP profile of a GP number for an execution source and sub-destination.
 */
public class GFIGPProfileEntity extends GFIBaseEntity {
    private String gpNum;
    private String executionSrc;
    private String subDestination;

    /**
     * Returns 11, the key EntityRegisterHelper stores this class under; a second class returning
     * 11 would make registration throw.
     */
    public int getEntityType() {
        return 11;
    }

    public String getGpNum() {
        return gpNum;
    }

    public void setGpNum(String gpNum) {
        this.gpNum = gpNum;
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
