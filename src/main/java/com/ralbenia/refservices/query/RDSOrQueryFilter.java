/*
 * Joins two filters with OR, which the parser binds looser than AND.
 */
package com.ralbenia.refservices.query;

/**
 * left OR right.
 */
public class RDSOrQueryFilter extends RDSBinaryQueryFilter {
    public RDSOrQueryFilter(RDSQueryFilter left, RDSQueryFilter right) {
        super(left, right, "OR");
    }
}
