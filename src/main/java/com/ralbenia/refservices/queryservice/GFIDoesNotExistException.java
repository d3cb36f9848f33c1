package com.ralbenia.refservices.queryservice;

/**
 * Thrown to indicate that a GFI does not exist for a specified key
 * 
 */
public class GFIDoesNotExistException extends QueryServiceException {

	private static final long serialVersionUID = 1L;
	private Object keyName = null;
	private Object keyValue = null;

	/**
	 * Both key parts are kept for callers and built into the message; a null key prints as "null".
	 */
	public GFIDoesNotExistException(Object keyName, Object keyValue) {
		super("No Results available for KeyName[" + keyName + "]"
				+ " and KeyValue[" + keyValue + "]");
		this.keyName = keyName;
		this.keyValue = keyValue;
	}

	public Object getKeyName() {
		return keyName;
	}

	public Object getKeyValue() {
		return keyValue;
	}
}
