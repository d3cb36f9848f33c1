/*
 * Signals that the query service could not be found; each constructor passes its message and
 * cause, if any, to QueryServiceException.
 */
package com.ralbenia.refservices.queryservice;

/**
 * Thrown if the QueryService cannot be found.
 * 
 * 
 */
public class ServiceNotFoundException extends QueryServiceException {

	private static final long serialVersionUID = 1L;

	public ServiceNotFoundException() {super();}

	public ServiceNotFoundException(String s) {super(s);}

	public ServiceNotFoundException(String s, Throwable t) {super(s,t);}
}
