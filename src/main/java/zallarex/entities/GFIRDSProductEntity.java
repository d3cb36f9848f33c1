package zallarex.entities;

/**
 * A product: its CUSIP, the CMO deal it belongs to and, for an option, its setup values (group,
 * dates, put/call, style, strike, premium and underlying CUSIP, comma-separated).
 */
public class GFIRDSProductEntity extends GFIBaseEntity {
    private String CUSP;
    private String CMODealI;
    private String setUpValues;

    public int getEntityType() {
        return 1;
    }

    public String getCUSP() {
        return CUSP;
    }

    public void setCUSP(String CUSP) {
        this.CUSP = CUSP;
    }

    public String getCMODealI() {
        return CMODealI;
    }

    public void setCMODealI(String CMODealI) {
        this.CMODealI = CMODealI;
    }

    public String getSetUpValues() {
        return setUpValues;
    }

    public void setSetUpValues(String setUpValues) {
        this.setUpValues = setUpValues;
    }
}
