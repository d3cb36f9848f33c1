package com.ralbenia.refservices.query;

import java.util.Objects;

/**
 * A literal value of a query: a String (quoted or unquoted text, numbers included) or a Boolean
 * (true, false). Params of the same class are equal by value.
 */
public class Param {
    private final Object value;

    public Param(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Objects.equals(value, ((Param) o).value);
    }

    public int hashCode() {
        return Objects.hashCode(value);
    }

    public String toString() {
        return value instanceof String ? "\"" + value + "\"" : String.valueOf(value);
    }
}
