/*
 * Holds the fields of an Ares strategy profile as plain strings on top of the id, versions and
 * source that GFIBaseEntity gives every entity. GFIEntityFactory writes the whole object with Java
 * serialization, so changing these fields changes the bytes it reads and writes.
 */
package zallarex.entities;

/**
 * An Ares strategy profile of a trader for an FII and execution source, in a group (by id or
 * mnemonic), for a product CUSIP.
 */
public class GFIAresStrategyProfileEntity extends GFIBaseEntity {
    private String traderNum;
    private String fiI;
    private String executionSrc;
    private String GROUPID;
    private String GROUPMNEM;
    private String cusip;

    /**
     * Type 15 is this class's key in EntityRegisterHelper's registry; if another registered class
     * also returned 15, registration would throw.
     */
    public int getEntityType() {
        return 15;
    }

    public String getTraderNum() {
        return traderNum;
    }

    public void setTraderNum(String traderNum) {
        this.traderNum = traderNum;
    }

    public String getFiI() {
        return fiI;
    }

    public void setFiI(String fiI) {
        this.fiI = fiI;
    }

    public String getExecutionSrc() {
        return executionSrc;
    }

    public void setExecutionSrc(String executionSrc) {
        this.executionSrc = executionSrc;
    }

    public String getGROUPID() {
        return GROUPID;
    }

    public void setGROUPID(String GROUPID) {
        this.GROUPID = GROUPID;
    }

    public String getGROUPMNEM() {
        return GROUPMNEM;
    }

    public void setGROUPMNEM(String GROUPMNEM) {
        this.GROUPMNEM = GROUPMNEM;
    }

    public String getCusip() {
        return cusip;
    }

    public void setCusip(String cusip) {
        this.cusip = cusip;
    }
}
