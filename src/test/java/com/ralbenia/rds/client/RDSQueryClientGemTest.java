package com.ralbenia.rds.client;

import static com.ralbenia.rds.client.RDSQueryClientTest.found;
import static com.ralbenia.rds.client.RDSQueryClientTest.ids;
import static org.junit.Assert.*;

import com.ralbenia.rds.client.queryservice.ServerQueryManager;
import com.ralbenia.rds.client.util.SpringUtils;
import com.ralbenia.refservices.queryservice.QueryServiceException;
import com.ralbenia.refservices.queryservice.gemfire.GemfireQueryService;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/**
 * The client in GEM mode (rds.client.type RDSGF, applicationContext.GEM.xml): its queries go as
 * commands over GemFire to the stand-in RDS server of stubs/. The client is a singleton of its JVM,
 * so this class needs a JVM of its own (surefire's reuseForks=false).
 */
public class RDSQueryClientGemTest {

    @Test
    public void queriesGoOverGemfire() throws Exception {
        System.setProperty("rds.client.type", "RDSGF");
        System.setProperty("rds.env", "UAT");
        System.setProperty("rds.appid", "RDSTEST");
        System.setProperty("rds.apptitle", "GEM test");
        RDSQueryClient client = RDSQueryClient.getInstance();
        ServerQueryManager server = SpringUtils.getQueryManager().getServerQueryManager();
        assertTrue(server.getExecuteQueryProxy() instanceof GemfireQueryService);
        assertTrue(server.getGetByKeyProxy() instanceof GemfireQueryService);

        assertEquals(ids(101), found(client.getProductViaCUSIP("912828AB1")));
        assertEquals(ids(102, 103), found(client.queryByKey("*Products", "CUSP", Set.of("38141GAA2", "459200AB7"))));
        Map accounts = client.executeQuery("select * from Accounts where SlsOrgC=\"NY01\" and ActMsgTyp=\"CUST\"", false);
        assertEquals(ids(301, 303), found(accounts.get("Accounts")));
        // the deal's CUSIPs come from executeAsyncQuery
        assertEquals(ids(111, 112), found(client.getProductByDealID("FNR2004-1")));
        Object[] desks = (Object[]) client.getByMap("AresStrategyProfile", "getDeskProfileEntity", Map.of("DeskName", "RATES"));
        assertEquals(ids(702), found(Arrays.asList(desks)));
        // a command the server fails on is the caller's error, not an empty answer
        try {
            client.getByMap("AresStrategyProfile", "getDeskProfile", Map.of("DeskName", "RATES"));
            fail("failed command answered");
        } catch (QueryServiceException expected) {
        }
    }
}
