/*
 * Carries an Ares user profile as four string fields over the id, versions and source inherited
 * from GFIBaseEntity; each field starts null and changes only through its setter.
 */
package zallarex.entities;

/**
 * An Ares user (trader) profile: trader number, group mnemonic and id, and SOE login.
 */
public class GFIAresUserProfileEntity extends GFIBaseEntity {
    private String traderNum;
    private String groupMnemonic;
    private String groupId;
    private String SOELogin;

    /**
     * Type 13 is the key EntityRegisterHelper files this class under, and toString prints it after
     * "type=".
     */
    public int getEntityType() {
        return 13;
    }

    public String getTraderNum() {
        return traderNum;
    }

    public void setTraderNum(String traderNum) {
        this.traderNum = traderNum;
    }

    public String getGroupMnemonic() {
        return groupMnemonic;
    }

    public void setGroupMnemonic(String groupMnemonic) {
        this.groupMnemonic = groupMnemonic;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getSOELogin() {
        return SOELogin;
    }

    public void setSOELogin(String SOELogin) {
        this.SOELogin = SOELogin;
    }
}
