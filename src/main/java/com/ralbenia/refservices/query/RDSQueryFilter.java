package com.ralbenia.refservices.query;

/**
 * A node of a WHERE tree: an RDSArithmaticLeafQueryFilter, or an RDSAndQueryFilter or
 * RDSOrQueryFilter over two nodes.
 */
public abstract class RDSQueryFilter {
    public abstract boolean isLeaf();
}
