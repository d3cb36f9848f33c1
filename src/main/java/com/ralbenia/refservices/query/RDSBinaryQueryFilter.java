/*
 * Holds the two children of an AND or OR node and gives both kinds equality, hashing and printing;
 * a subclass only supplies its connective word.
 */
package com.ralbenia.refservices.query;

import java.util.Objects;

/**
 * The common part of AND and OR: two child filters. Nodes are equal when of the same class with
 * equal children.
 */
public abstract class RDSBinaryQueryFilter extends RDSQueryFilter {
    private final RDSQueryFilter left;
    private final RDSQueryFilter right;
    /**
     * Used only by hashCode and toString; equals tells AND from OR by class instead.
     */
    private final String connective;

    RDSBinaryQueryFilter(RDSQueryFilter left, RDSQueryFilter right, String connective) {
        this.left = left;
        this.right = right;
        this.connective = connective;
    }

    public RDSQueryFilter getLeft() {
        return left;
    }

    public RDSQueryFilter getRight() {
        return right;
    }

    public boolean isLeaf() {
        return false;
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass()
                && Objects.equals(left, ((RDSBinaryQueryFilter) o).left)
                && Objects.equals(right, ((RDSBinaryQueryFilter) o).right);
    }

    public int hashCode() {
        return Objects.hash(connective, left, right);
    }

    /**
     * Always parenthesized, so the nesting survives printing, as ((x AND y) OR z).
     */
    public String toString() {
        return "(" + left + " " + connective + " " + right + ")";
    }
}
