package zallarex.entities;

import java.io.Serializable;

/**
 * One schedule of a product: its date (yyyyMMdd) and its schedule type.
 */
public class GFIProdSchdSubEntity implements Serializable {
    private String schdD;
    private String schdTypInd;

    public String getSchdD() {
        return schdD;
    }

    public void setSchdD(String schdD) {
        this.schdD = schdD;
    }

    public String getSchdTypInd() {
        return schdTypInd;
    }

    public void setSchdTypInd(String schdTypInd) {
        this.schdTypInd = schdTypInd;
    }
}
