package zallarex.cache;

/**
 * A condition of a WHERE clause, reading $$n$$ parameters from the root query it is bound to.
 */
abstract class Leaf extends Node {
    protected SelectQuery query;

    Leaf() {
        super(null, null);
    }

    void bind(SelectQuery root) {
        query = root;
    }
}
