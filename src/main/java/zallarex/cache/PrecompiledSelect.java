package zallarex.cache;

/**
 * A named SELECT parsed once, with numbered parameters written $$n$$. Get a copy of your own with
 * GFICacheManager.getPrecompiledSelect(name), set its parameters, then run it with
 * GFICacheManager.execPrecompiledSelect.
 */
public final class PrecompiledSelect {
    private final String name;
    private final SelectQuery query;

    PrecompiledSelect(String name, SelectQuery query) {
        this.name = name;
        this.query = query;
    }

    public String getName() {
        return name;
    }

    SelectQuery getSelectQuery() {
        return query;
    }

    /**
     * A copy with the same statement and parameters of its own.
     */
    public PrecompiledSelect createSoftCopy() {
        return new PrecompiledSelect(name, query.createSoftCopy(null));
    }

    /**
     * Sets parameter $$n$$. The value must have its column's type, e.g. an Integer for EntityID.
     */
    public void setParam(int n, Object value) {
        query.setParam(String.valueOf(n), value);
    }
}
