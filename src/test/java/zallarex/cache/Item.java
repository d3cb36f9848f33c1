/*
 * Holds the entity used in the cache tests. It keeps its own type, code, reference and quantity,
 * and sets ID, version and source system on the base entity. The getters getCode, getRef and
 * getQty supply the column names Code, Ref and Qty used in select text.
 */
package zallarex.cache;

import zallarex.entities.GFIBaseEntity;

/**
 * The tests' entity: its getters Code, Ref and Qty become cache columns.
 */
public class Item extends GFIBaseEntity {
    /**
     * The type is held per instance because the tests put Items into caches of several types.
     */
    private final int type;
    private final String code;
    private final String ref;
    private final int qty;

    Item(int type, int id, int version, String code, String ref, int qty, String src) {
        this.type = type;
        this.code = code;
        this.ref = ref;
        this.qty = qty;
        // The ID, version and source are kept by the base entity, which the cache managers read
        // when they file and route the Item.
        setEntityID(id);
        setEntityVersion(version);
        setEntitySourceSystem(src);
    }

    /**
     * The short form leaves the reference and source system null, for single-source tests that do
     * not use Ref.
     */
    Item(int type, int id, int version, String code, int qty) {
        this(type, id, version, code, null, qty, null);
    }

    public int getEntityType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public String getRef() {
        return ref;
    }

    public int getQty() {
        return qty;
    }
}
