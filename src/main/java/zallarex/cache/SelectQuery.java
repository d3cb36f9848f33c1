package zallarex.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * One parsed SELECT: its columns (ALL_COLUMNS alone for *), the entity type it reads, its WHERE
 * tree (null if none), its ORDER BY columns and, on a root query, the values of its $$n$$
 * parameters. SelectParser fills the fields.
 */
final class SelectQuery {
    Column[] selectColumns;
    int from;
    Node expr;
    Column[] orderList = new Column[0];
    private final Map params = new HashMap();

    Column[] getSelectColumns() {
        return selectColumns;
    }

    int getFrom() {
        return from;
    }

    Node getExpr() {
        return expr;
    }

    Column[] getOrderList() {
        return orderList;
    }

    Object getParam(String name) {
        return params.get(name);
    }

    void setParam(String name, Object value) {
        params.put(name, value);
    }

    /**
     * A copy sharing columns and type, with its own WHERE tree whose leaves read root's
     * parameters. A null root makes the copy its own root.
     */
    SelectQuery createSoftCopy(SelectQuery root) {
        SelectQuery copy = new SelectQuery();
        copy.selectColumns = selectColumns;
        copy.from = from;
        copy.orderList = orderList;
        if (root == null) {
            root = copy;
        }
        if (expr != null) {
            copy.expr = expr.createCopy(root);
            copy.expr.bind(root);
        }
        return copy;
    }
}
