/*
 * Holds an account as six independent string fields over GFIBaseEntity; nothing here checks or
 * relates them, so any mix of nulls is possible.
 */
package zallarex.entities;

/**
 * An account: its id, sales and account mnemonics, strategy, sales organization code and message
 * type (e.g. CUST).
 */
public class GFIRDSAccountEntity extends GFIBaseEntity {
    /**
     * Java serialization records these fields by name, so renaming one changes what
     * GFIEntityFactory can read back.
     */
    private String ACTI;
    private String SALM;
    private String MNEM;
    private String strtgy;
    private String slsOrgC;
    private String actMsgTyp;

    /**
     * Type 3 is this class's key in EntityRegisterHelper; registration throws if another listed
     * class returns the same number.
     */
    public int getEntityType() {
        return 3;
    }

    public String getACTI() {
        return ACTI;
    }

    public void setACTI(String ACTI) {
        this.ACTI = ACTI;
    }

    public String getSALM() {
        return SALM;
    }

    public void setSALM(String SALM) {
        this.SALM = SALM;
    }

    public String getMNEM() {
        return MNEM;
    }

    public void setMNEM(String MNEM) {
        this.MNEM = MNEM;
    }

    public String getStrtgy() {
        return strtgy;
    }

    public void setStrtgy(String strtgy) {
        this.strtgy = strtgy;
    }

    public String getSlsOrgC() {
        return slsOrgC;
    }

    public void setSlsOrgC(String slsOrgC) {
        this.slsOrgC = slsOrgC;
    }

    public String getActMsgTyp() {
        return actMsgTyp;
    }

    public void setActMsgTyp(String actMsgTyp) {
        this.actMsgTyp = actMsgTyp;
    }
}
