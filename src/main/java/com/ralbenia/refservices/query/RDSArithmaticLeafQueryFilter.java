package com.ralbenia.refservices.query;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * A comparison of one column with a value: a Param or ParamParam, a ParamList (BETWEEN, IN,
 * NOT IN) or a subquery (IN, NOT IN). The operator codes are those of zallarex.cache.ArithExpr.
 */
public class RDSArithmaticLeafQueryFilter extends RDSQueryFilter {
    public static final int EQ = 0;
    public static final int NE = 1;
    public static final int LT = 2;
    public static final int GT = 3;
    public static final int LE = 4;
    public static final int GE = 5;
    public static final int NG = 6;
    public static final int NL = 7;
    public static final int LIKE = 8;
    public static final int BETWEEN = 9;
    public static final int IN = 10;
    public static final int NIN = 11;

    /** The operators as written in a query; the index of each is its code. */
    static final List<String> OPERATORS = Arrays.asList(
            "=", "!=", "<", ">", "<=", ">=", "!>", "!<", "LIKE", "BETWEEN", "IN", "NOT IN");

    private Column column;
    private int operator;
    private Object value;

    public RDSArithmaticLeafQueryFilter(Column column, int operator, Object value) {
        this.column = column;
        this.operator = operator;
        setValue(value);
    }

    public Column getColumn() {
        return column;
    }

    public void setColumn(Column column) {
        this.column = column;
    }

    public int getOperator() {
        return operator;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Sets the value; a plain String is taken as the Param of that String.
     */
    public void setValue(Object value) {
        this.value = value instanceof String ? new Param(value) : value;
    }

    public boolean isLeaf() {
        return true;
    }

    public boolean equals(Object o) {
        if (!(o instanceof RDSArithmaticLeafQueryFilter)) {
            return false;
        }
        RDSArithmaticLeafQueryFilter f = (RDSArithmaticLeafQueryFilter) o;
        return Objects.equals(column, f.column) && operator == f.operator && Objects.equals(value, f.value);
    }

    public int hashCode() {
        return Objects.hash(column, operator, value);
    }

    public String toString() {
        return column + " " + OPERATORS.get(operator) + " " + (value instanceof Query ? "(" + value + ")" : value);
    }
}
