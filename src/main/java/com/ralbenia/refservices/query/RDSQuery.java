package com.ralbenia.refservices.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * A parsed SELECT: the selected columns, the FROM names (in order, wildcards kept verbatim), the
 * WHERE tree (null when there is none), the ORDER BY columns and, for a precompiled statement,
 * its parameter names. Queries are equal by value; a null ORDER BY or parameter list is taken as
 * an empty one.
 */
public class RDSQuery implements Query {
    private final List<String> from = new ArrayList<String>();
    private Column[] selectColumns;
    private RDSQueryFilter filter;
    private Column[] orderByColumns = new Column[0];
    private List parameters = new ArrayList();

    public void addFrom(String name) {
        from.add(name);
    }

    public List<String> getFrom() {
        return from;
    }

    public void setSelectColumns(Column[] selectColumns) {
        this.selectColumns = selectColumns;
    }

    /**
     * The names of the selected columns; "*" for SELECT *.
     */
    public List getSelectColumnNames() {
        List names = new ArrayList();
        for (int i = 0; i < selectColumns.length; i++) {
            names.add(selectColumns[i].getName());
        }
        return names;
    }

    public RDSQueryFilter getFilter() {
        return filter;
    }

    public void setFilter(RDSQueryFilter filter) {
        this.filter = filter;
    }

    public Column[] getOrderByColumns() {
        return orderByColumns;
    }

    public void setOrderByColumns(Column[] orderByColumns) {
        this.orderByColumns = orderByColumns == null ? new Column[0] : orderByColumns;
    }

    public void setParameters(List parameters) {
        this.parameters = parameters == null ? new ArrayList() : parameters;
    }

    public boolean equals(Object o) {
        if (!(o instanceof RDSQuery)) {
            return false;
        }
        RDSQuery q = (RDSQuery) o;
        return from.equals(q.from) && Objects.equals(filter, q.filter) && Arrays.equals(selectColumns, q.selectColumns)
                && Arrays.equals(orderByColumns, q.orderByColumns) && parameters.equals(q.parameters);
    }

    public int hashCode() {
        return Objects.hash(from, filter, Arrays.hashCode(selectColumns), Arrays.hashCode(orderByColumns), parameters);
    }

    public String toString() {
        return "SELECT " + Arrays.toString(selectColumns) + " FROM " + from + (filter == null ? "" : " WHERE " + filter)
                + (orderByColumns.length == 0 ? "" : " ORDER BY " + Arrays.toString(orderByColumns))
                + (parameters.isEmpty() ? "" : " PARAMETERS " + parameters);
    }
}
