package com.ralbenia.refservices.queryservice.ejb;

import com.ralbenia.refservices.queryservice.QueryServiceException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/** QueryService EJBHome
 */
public interface RDQueryServiceHome extends EJBHome {
     /**
     * Create method on the RDQueryServiceHome interface will return an implementation of the
     * RDQueryService EJBObject interface.
     * @return RDQueryService
     * @exception CreateException, RemoteException, QueryServiceException
     */
    public RDQueryService create() throws RemoteException, CreateException, QueryServiceException;

}
