/*
 * Pairs a product's FII and CUSIP strings with a list of its schedules, which Java serialization
 * carries in the same message; type 2 is its registry key.
 */
package zallarex.entities;

/**
 * The schedules of a product, found by its FII or CUSIP.
 */
public class GFIRDSProductScheduleEntity extends GFIBaseEntity {
    private String FII;
    private String CUSP;
    /**
     * Stays null until set; the list is a raw ArrayList, so callers cast each element.
     */
    private GFISubEntityList prodSchdList;

    public int getEntityType() {
        return 2;
    }

    public String getFII() {
        return FII;
    }

    public void setFII(String FII) {
        this.FII = FII;
    }

    public String getCUSP() {
        return CUSP;
    }

    public void setCUSP(String CUSP) {
        this.CUSP = CUSP;
    }

    public GFISubEntityList getProdSchdList() {
        return prodSchdList;
    }

    public void setProdSchdList(GFISubEntityList prodSchdList) {
        this.prodSchdList = prodSchdList;
    }
}
