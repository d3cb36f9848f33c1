/*
 * Signals an authorization failure as an RdsException, with an optional reason message passed to
 * the superclass.
 */
package com.ralbenia.rds.security;

import com.ralbenia.rds.RdsException;

public class AuthorizationException extends RdsException {

	private static final long serialVersionUID = 1L;

	public AuthorizationException() {
		super();
	}

	public AuthorizationException(String reason) {
		super(reason);
	}
}
