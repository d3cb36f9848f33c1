package com.ralbenia.rds.client;

import static org.junit.Assert.*;

import com.ralbenia.adminprofile.common.exception.ProfileNotFoundException;
import com.ralbenia.rds.client.config.ConfigurationCacheImpl;
import com.ralbenia.rds.client.config.PropertyCacheEvent;
import com.ralbenia.rds.client.config.PropertyCacheEventListener;
import com.ralbenia.rds.client.exception.RDSClientInitializationException;
import com.ralbenia.rds.client.exception.RDSNoResultException;
import com.ralbenia.rds.client.queryservice.ServerQueryManager;
import com.ralbenia.rds.client.util.SpringUtils;
import com.ralbenia.refservices.queryservice.InvalidQueryException;
import com.ralbenia.refservices.queryservice.QueryService;
import com.ralbenia.refservices.queryservice.QueryServiceException;

import zallarex.entities.GFIBaseEntity;
import zallarex.entities.GFIProdSchdSubEntity;
import zallarex.entities.GFIRDSProductScheduleEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The client's jobs through RDSQueryClient.getInstance(), in UAT, against the stand-in RDS server of
 * stubs/ (data: stubs/standin/rds-data.xml). job1 runs first: it checks the start-up before the
 * shared client exists.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RDSQueryClientTest {

    /** Server calls since the last server(): method name and first argument. */
    private static final List<String> calls = new ArrayList<>();

    private static boolean recording;

    @BeforeClass
    public static void environment() {
        System.setProperty("rds.env", "uat");
        System.setProperty("rds.appid", "RDSTEST");
        System.setProperty("rds.apptitle", "Client test");
    }

    @Test
    public void job1Start() throws Exception {
        System.setProperty("rds.appid", " ");
        try {
            RDSQueryClient.getInstance();
            fail("blank rds.appid accepted");
        } catch (RDSClientInitializationException expected) {
        }
        System.setProperty("rds.appid", "RDSTEST");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setIn(new ByteArrayInputStream("\n".getBytes()));
        System.setOut(new PrintStream(out, true));
        try {
            ClientStarter.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        assertEquals("...enter to quit", out.toString().trim());
        assertSame(RDSMutiClient.getInstance("uat"), RDSMutiClient.getInstance("UAT"));
    }

    @Test
    public void job2ExecuteQuery() throws Exception {
        RDSQueryClient client = RDSQueryClient.getInstance();
        Map byFields = client.executeQuery("select * from Accounts where SlsOrgC=\"NY01\" and ActMsgTyp=\"CUST\"", true);
        assertEquals(ids(301, 303), found(byFields.get("Accounts")));
        server();
        Map byIds = client.executeQuery("select * from Accounts where entity_id in (\"301\",\"302\")", true);
        assertEquals(ids(301, 302), found(byIds.get("Accounts")));
        assertEquals(List.of("executeQuery select * from Accounts where entity_id in (\"302\")"), calls);
        try {
            client.executeQuery("select * from Accounts where", true);
            fail("invalid query accepted");
        } catch (InvalidQueryException expected) {
        }
    }

    @Test
    public void job3KeyLookups() throws Exception {
        RDSQueryClient client = RDSQueryClient.getInstance();
        assertEquals(ids(102), found(client.getByKey("*Products", "CUSP", "38141GAA2")));
        server();
        assertEquals(ids(102), found(client.getByKey("Products", "CUSP", "38141GAA2")));
        assertEquals(ids(102, 103), found(client.queryByKey("*Products", "CUSP", Set.of("38141GAA2", "459200AB7"))));
        assertEquals(List.of("queryByKey *Products"), calls);
        Object[] desks = (Object[]) client.getByMap("AresStrategyProfile", "getDeskProfileEntity", Map.of("DeskName", "RATES"));
        assertEquals(ids(702), found(Arrays.asList(desks)));
    }

    @Test
    public void job4Products() throws Exception {
        RDSQueryClient client = RDSQueryClient.getInstance();
        assertEquals(ids(101), found(client.getProductViaCUSIP("912828AB1")));
        assertEquals(ids(103), found(client.getProductViaIdentifier("CUSP", "459200AB7")));
        assertEquals(ids(101, 102), found(client.getProductList("CUSP", new String[] {"912828AB1", "38141GAA2"})));
        assertEquals(ids(111, 112), found(client.getProductByDealID("FNR2004-1")));
    }

    @Test
    public void job5Schedules() throws Exception {
        RDSQueryClient client = RDSQueryClient.getInstance();
        assertEquals(ids(202), found(client.getProductScheduleViaCUSIP("38141GAA2")));
        GFIRDSProductScheduleEntity schedule = (GFIRDSProductScheduleEntity) client.getProductScheduleViaFiI(42).get(0);
        assertEquals(201, schedule.getEntityID());
        Set<String> current = new TreeSet<>();
        for (GFIProdSchdSubEntity s : client.getCurrentSchedules(schedule)) {
            current.add(s.getSchdTypInd() + s.getSchdD());
        }
        assertEquals(Set.of("CALL20230615", "PUT20210301"), current);
        assertEquals("20230615", client.getLatestCurrentSchedule(schedule, "CALL").getSchdD());
    }

    @Test
    public void job6AccountsAndSdi() throws Exception {
        RDSQueryClient client = RDSQueryClient.getInstance();
        assertEquals(ids(301), found(client.getAccountViaActi(1001)));
        assertEquals(ids(303), found(client.getAccountViaMnem("MJONES")));
        assertEquals(ids(301, 302), found(client.getFirmAccountViaStrategyCode("STRAT1")));
        assertEquals(ids(301, 303), found(client.getCustomerAccountBySoc("NY01")));
        assertEquals(ids(401), found(client.getSDIInfoByAcctMnem("ACME")));
        assertEquals(ids(402), found(client.getSDIInfoByProdTypeAndAcctMnem("SALM", "MJONES")));
        assertNull(client.getSDIInfoByProdTypeAndAcctMnem("MNEM", "ACME"));
        Object option = client.getOptionCusip(7, new SimpleDateFormat("yyyyMMdd").parse("20251219"), null, null, "C", "A",
            101.5, null, "912828AB1");
        assertEquals(List.of("912828OP1"), option);
    }

    @Test
    public void job7Profiles() throws Exception {
        RDSClientProfilesWrapper profiles = RDSClientProfilesWrapper.getInstance();
        assertEquals(ids(702), found(Arrays.asList(profiles.getDeskProfileEntity("RATES"))));
        assertEquals(703, profiles.getTraderProfileData("T100").getEntityID());
        assertEquals(ids(601), found(Arrays.asList(profiles.getPermissionProfileEntity("jsmith", "ARES", "NYSE"))));
        try {
            profiles.getDeskProfileEntity("NOSUCHDESK");
            fail("unknown desk found");
        } catch (ProfileNotFoundException expected) {
        }
        try {
            profiles.getDeskProfileEntity(" ");
            fail("blank desk accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void job8Configuration() throws Exception {
        RDSQueryClient.getInstance();
        ConfigurationCacheImpl settings = SpringUtils.getPropertyCacheManager().getConfigurationCache();
        assertEquals("RDS_EMS_UAT", settings.getStringPropertyValue("rds.ems.alias"));
        settings.addUpdateProperty("rds.ems.alias", "CHANGED");
        Map<String, Object> updated = new HashMap<>();
        settings.addCacheEventListener(new PropertyCacheEventListener() {
            public void propertyUpdated(PropertyCacheEvent pce) {
                updated.put(pce.getPropertyName(), pce.getPropertyValue());
            }

            public void propertyAdded(PropertyCacheEvent pce) {
            }

            public void propertyRemoved(PropertyCacheEvent pce) {
            }
        });
        settings.reloadCache();
        assertEquals("RDS_EMS_UAT", settings.getStringPropertyValue("rds.ems.alias"));
        assertEquals("RDS_EMS_UAT", updated.get("rds.ems.alias"));
    }

    @Test
    public void queryNotCachedGoesToServerAgain() throws Exception {
        RDSQueryClient client = RDSQueryClient.getInstance();
        client.executeQuery("select * from CMOProducts where CMODealI=\"FHR2600\"", false);
        server();
        assertEquals(ids(113), found(client.executeQuery("select * from CMOProducts where entity_id in (\"113\")", true)
            .get("CMOProducts")));
        assertEquals(List.of("executeQuery select * from CMOProducts where entity_id in (\"113\")"), calls);
    }

    @Test
    public void lookupErrors() throws Exception {
        RDSQueryClient client = RDSQueryClient.getInstance();
        try {
            client.getAccountViaActi(9999);
            fail("unknown account found");
        } catch (RDSNoResultException expected) {
        }
        try {
            client.getOptionCusip(7, null, null, null, "C", "A", 101.5, null, "912828AB1");
            fail("option without expiry accepted");
        } catch (QueryServiceException expected) {
        }
    }

    /**
     * Starts recording the calls that reach the server, from here on.
     */
    private static void server() {
        if (!recording) {
            ServerQueryManager manager = SpringUtils.getQueryManager().getServerQueryManager();
            manager.setExecuteQueryProxy(recorder(manager.getExecuteQueryProxy()));
            manager.setGetByKeyProxy(recorder(manager.getGetByKeyProxy()));
            recording = true;
        }
        calls.clear();
    }

    private static QueryService recorder(QueryService service) {
        return (QueryService) Proxy.newProxyInstance(QueryService.class.getClassLoader(), new Class[] {QueryService.class},
            (p, m, a) -> {
                calls.add(m.getName() + " " + a[0]);
                try {
                    return m.invoke(service, a);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            });
    }

    static Set<Integer> ids(int... ids) {
        Set<Integer> set = new TreeSet<>();
        for (int id : ids) {
            set.add(id);
        }
        return set;
    }

    static Set<Integer> found(Object entities) {
        Set<Integer> set = new TreeSet<>();
        for (Object e : (Collection) entities) {
            set.add(((GFIBaseEntity) e).getEntityID());
        }
        return set;
    }
}
