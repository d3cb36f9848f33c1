package com.ralbenia.refservices.query;

/**
 * A column named in a query, kept verbatim (dots included). Columns are equal by name.
 */
public class Column {
    /** The column of SELECT *. */
    public static final Column ALL_COLUMNS = new Column("*");

    private final String name;

    public Column(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        return o instanceof Column && name.equals(((Column) o).name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }
}
