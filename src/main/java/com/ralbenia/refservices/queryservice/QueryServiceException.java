/*
 * Base type for the query service exceptions; the three constructors hand an optional reason and
 * root cause unchanged to RdsException.
 */
package com.ralbenia.refservices.queryservice;

import com.ralbenia.rds.RdsException;

/**
 * QueryServiceException is the base exception for all QueryService exceptions.
 *
 *
 */
public class QueryServiceException extends RdsException {
	private static final long serialVersionUID = 1L;

	public QueryServiceException() {
		super();
	}

	public QueryServiceException(String reason) {
		super(reason);
	}

	public QueryServiceException(String reason, Throwable rootCause) {
		super(reason, rootCause);
	}
}
