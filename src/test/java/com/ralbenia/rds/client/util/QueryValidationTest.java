/*
 * Checks QueryValidation.isValidQuery against the shapes of query text the client produces,
 * including the spacing and quoting QueryBuilder emits. It also checks that null, an unterminated
 * quote, a missing "from", an unbalanced parenthesis or an unknown operator each give false rather
 * than an exception.
 */
package com.ralbenia.rds.client.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QueryValidationTest {

    /** The forms the client builds pass; null and broken text fail instead of throwing. */
    @Test
    public void clientQueriesAreValidAndBadTextIsNot() {
        assertTrue(QueryValidation.isValidQuery("select * from A_Product,Bonds where entity_id in (\"1\",\"2\")"));
        assertTrue(QueryValidation.isValidQuery("select * from Accounts where SlsOrgC=\"x\" and ActMsgTyp=\"CUST\""));
        // Single quotes, an unquoted N and the doubled spaces of the in-form all have to pass.
        assertTrue(QueryValidation.isValidQuery("select * from OnlineProfiles where  OnlineId in ('37051','37033' )   and  Deleted = N "));
        // A table name that starts with an asterisk is accepted.
        assertTrue(QueryValidation.isValidQuery("select * from *Products where  StrategyId = 20  "));
        assertFalse(QueryValidation.isValidQuery(null));
        assertFalse(QueryValidation.isValidQuery("select * from Accounts where Strtgy=\"abc"));
        assertFalse(QueryValidation.isValidQuery("select * Accounts where Strtgy=\"abc\""));
        assertFalse(QueryValidation.isValidQuery("select * from Accounts where (Strtgy=\"abc\""));
        // The tilde is not an operator the validator knows.
        assertFalse(QueryValidation.isValidQuery("select * from Accounts where Strtgy ~ \"abc\""));
    }
}
