/*
 * Declares account lookups by integer account number, by mnemonic, by identifier type with value,
 * and by strategy code, the last returning firm accounts. Each returns an untyped List and
 * declares RDSNoResultException.
 */
package com.ralbenia.rds.client.queryservice;

import com.ralbenia.rds.client.exception.RDSNoResultException;

import java.util.List;

public interface AccountQueryService {
     /**
     * forManagedAcctCache
     *  select * from A_ManagedAcctCache
     *  where BRANCH_ACC_NUM=?
     */
    List getAccountViaActi(int acti) throws RDSNoResultException;

    /**
     * forManagedAcctCache
     *  select * from A_ManagedAcctCache
     *  where BRANCH_ACC_NUM_MNEM=?
     */
    List getAccountViaMnem(String mnemonic) throws RDSNoResultException;
    List getAccountViaIdentifier(String identifierType, String identifier) throws RDSNoResultException;
    List getFirmAccountViaStrategyCode(String strategyCode) throws RDSNoResultException;
}
