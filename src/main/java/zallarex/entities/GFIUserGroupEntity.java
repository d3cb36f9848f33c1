package zallarex.entities;

/**
 * A user group, found by the mnemonic of its trading strategy.
 */
public class GFIUserGroupEntity extends GFIBaseEntity {
    private String strategyMnemonic;

    public int getEntityType() {
        return 14;
    }

    public String getStrategyMnemonic() {
        return strategyMnemonic;
    }

    public void setStrategyMnemonic(String strategyMnemonic) {
        this.strategyMnemonic = strategyMnemonic;
    }
}
