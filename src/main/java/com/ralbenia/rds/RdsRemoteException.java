package com.ralbenia.rds;

import java.rmi.RemoteException;

/**
 * <P>Remote exception for RDS operations.
 */
public class RdsRemoteException extends RemoteException {


    /**
     * Creates a new RdsRemoteException with a null, empty or non-empty
     * reason.
     * @param reason the reason for the exception.
     */
    public RdsRemoteException(String reason)
    {
        super(reason);
    }

    /**
     * Creates  a new RdsRemoteException with a null, empty or non-empty
     * reason.
     * @param reason the reason for the exception.
     * @param rootCause the origin cause of the exception.
     */
    public RdsRemoteException(String reason, Throwable rootCause) {
        super(reason, rootCause);
    }

    public RdsRemoteException() {}
}
