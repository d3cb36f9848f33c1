package com.ralbenia.refservices.query;

/**
 * A parsed RDS query, as returned by RDSQueryParser.getRDSQuery(). RDSQuery is the one kind.
 */
public interface Query {
}
