/*
 * Joins two filters with AND; the parser nests chains to the left.
 */
package com.ralbenia.refservices.query;

/**
 * left AND right.
 */
public class RDSAndQueryFilter extends RDSBinaryQueryFilter {
    public RDSAndQueryFilter(RDSQueryFilter left, RDSQueryFilter right) {
        super(left, right, "AND");
    }
}
