/*
 * Holds a desk's name and mnemonic as strings over the shared entity fields; type 12 is its key in
 * EntityRegisterHelper, so no other registered class may return 12.
 */
package zallarex.entities;

/**
 * A desk profile, found by desk name or mnemonic.
 */
public class GFIDeskProfileEntity extends GFIBaseEntity {
    private String deskName;
    private String deskMnemonic;

    public int getEntityType() {
        return 12;
    }

    public String getDeskName() {
        return deskName;
    }

    public void setDeskName(String deskName) {
        this.deskName = deskName;
    }

    public String getDeskMnemonic() {
        return deskMnemonic;
    }

    public void setDeskMnemonic(String deskMnemonic) {
        this.deskMnemonic = deskMnemonic;
    }
}
