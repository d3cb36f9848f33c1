/*
 * Runs the RDS client's lookups, queries, events and configuration through the shared client
 * singleton, in method-name order so job1Start sees start-up before any other test creates the
 * client. The static calls list, the recording flag and the heard queue are shared across tests.
 * server() wraps the server query proxies once so that each test can check which requests left the
 * client: an empty list means the local cache answered. publish() sends cache events over JMS and
 * waits until the client has handled them. ids() and found() reduce results to sorted entity id
 * sets, so comparisons ignore order and duplicates.
 */
package com.ralbenia.rds.client;

import static org.junit.Assert.*;

import com.ralbenia.adminprofile.common.exception.ProfileNotFoundException;
import com.ralbenia.rds.client.config.ConfigurationCacheImpl;
import com.ralbenia.rds.client.config.PropertyCacheEvent;
import com.ralbenia.rds.client.config.PropertyCacheEventListener;
import com.ralbenia.rds.client.config.providers.GFIConfigDataProvider;
import com.ralbenia.rds.client.event.AsynEventListener;
import com.ralbenia.rds.client.event.EventManager;
import com.ralbenia.rds.client.event.RDSEventListener;
import com.ralbenia.rds.client.event.filters.AllMessageFilter;
import com.ralbenia.rds.client.exception.CacheException;
import com.ralbenia.rds.client.exception.RDSClientInitializationException;
import com.ralbenia.rds.client.exception.RDSNoResultException;
import com.ralbenia.rds.client.queryservice.QueryManager;
import com.ralbenia.rds.client.queryservice.QueryManagerInf;
import com.ralbenia.rds.client.queryservice.RDSClientQueryServiceImpl;
import com.ralbenia.rds.client.queryservice.ServerQueryManager;
import com.ralbenia.rds.client.util.RDSClientConstants;
import com.ralbenia.rds.client.util.RdsQueryResultSet;
import com.ralbenia.rds.client.util.SpringUtils;
import com.ralbenia.refservices.cache.event.CacheEvent;
import com.ralbenia.refservices.queryservice.InvalidQueryException;
import com.ralbenia.refservices.queryservice.QueryService;
import com.ralbenia.refservices.queryservice.QueryServiceException;

import zallarex.cache.GFICacheEvent;
import zallarex.cache.GFICacheListener;
import zallarex.config.GFIConfiguration;
import zallarex.entities.GFIBaseEntity;
import zallarex.entities.GFIProdSchdSubEntity;
import zallarex.entities.GFIRDSAccountEntity;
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
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.naming.InitialContext;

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

    /**
     * Set once server() has wrapped the proxies; later server() calls only clear the list, since
     * wrapping a recorder again would record each call twice.
     */
    private static boolean recording;

    /** The client's topic of cache events. */
    private static final String TOPIC = "RDS.UAT.EVENTS";

    /** Cache events heard by {@link #HEARD}, registered with AllMessageFilter by publish. */
    private static final BlockingQueue<CacheEvent> heard = new LinkedBlockingQueue<>();

    /**
     * Kept in a constant so that every publish() registers the same listener object; it only
     * queues what it hears.
     */
    private static final RDSEventListener HEARD = heard::add;

    @BeforeClass
    public static void environment() {
        // Lowercase on purpose: job1Start asserts that the per-environment client is found
        // regardless of case.
        System.setProperty("rds.env", "uat");
        System.setProperty("rds.appid", "RDSTEST");
        System.setProperty("rds.apptitle", "Client test");
    }

    @Test
    public void job1Start() throws Exception {
        // A blank (space-only) appid must fail initialization; the real id is restored right
        // after, so the later getInstance calls in other tests can succeed.
        System.setProperty("rds.appid", " ");
        try {
            RDSQueryClient.getInstance();
            fail("blank rds.appid accepted");
        } catch (RDSClientInitializationException expected) {
        }
        System.setProperty("rds.appid", "RDSTEST");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // One newline on standard input and captured standard output let main read its line
        // without waiting on a console, and let its prompt be compared. Output is restored in
        // finally even if main throws; standard input is not restored.
        System.setIn(new ByteArrayInputStream("\n".getBytes()));
        System.setOut(new PrintStream(out, true));
        try {
            ClientStarter.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        assertEquals("...enter to quit", out.toString().trim());
        // "uat" and "UAT" must yield the very same instance.
        assertSame(RDSMutiClient.getInstance("uat"), RDSMutiClient.getInstance("UAT"));
    }

    @Test
    public void job2ExecuteQuery() throws Exception {
        RDSQueryClient client = RDSQueryClient.getInstance();
        Map byFields = client.executeQuery("select * from Accounts where SlsOrgC=\"NY01\" and ActMsgTyp=\"CUST\"", true);
        assertEquals(ids(301, 303), found(byFields.get("Accounts")));
        // Recording starts after the first query, which left accounts 301 and 303 in the local
        // cache.
        server();
        Map byIds = client.executeQuery("select * from Accounts where entity_id in (\"301\",\"302\")", true);
        assertEquals(ids(301, 302), found(byIds.get("Accounts")));
        // The client trims the id list to what it lacks: of ("301","302"), 301 is held from the
        // first query, so only ("302") is sent to the server.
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
        // Done before recording, so 38141GAA2 is already known when the next lookups run.
        assertEquals(ids(102), found(client.getByKey("*Products", "CUSP", "38141GAA2")));
        server();
        assertEquals(ids(102), found(client.getByKey("Products", "CUSP", "38141GAA2")));
        assertEquals(ids(102, 103), found(client.queryByKey("*Products", "CUSP", Set.of("38141GAA2", "459200AB7"))));
        // The recorder logs the method name and first argument: the getByKey on "Products" made no
        // server call, while queryByKey on "*Products" went to the server, even with 38141GAA2
        // already found.
        assertEquals(List.of("queryByKey *Products"), calls);
        // getByMap returns an array of profile entities; it is wrapped as a list because found()
        // takes a Collection.
        Object[] desks = (Object[]) client.getByMap("AresStrategyProfile", "getDeskProfileEntity", Map.of("DeskName", "RATES"));
        assertEquals(ids(702), found(Arrays.asList(desks)));
    }

    @Test
    public void job4Products() throws Exception {
        RDSQueryClient client = RDSQueryClient.getInstance();
        assertEquals(ids(101), found(client.getProductViaCUSIP("912828AB1")));
        assertEquals(ids(103), found(client.getProductViaIdentifier("CUSP", "459200AB7")));
        assertEquals(ids(101, 102), found(client.getProductList("CUSP", new String[] {"912828AB1", "38141GAA2"})));
        // A deal id resolves to more than one product: 111 and 112.
        assertEquals(ids(111, 112), found(client.getProductByDealID("FNR2004-1")));
    }

    @Test
    public void job5Schedules() throws Exception {
        RDSQueryClient client = RDSQueryClient.getInstance();
        assertEquals(ids(202), found(client.getProductScheduleViaCUSIP("38141GAA2")));
        // The lookup returns a list; its first entry is schedule 201, whose sub-schedules are
        // checked next.
        GFIRDSProductScheduleEntity schedule = (GFIRDSProductScheduleEntity) client.getProductScheduleViaFiI(42).get(0);
        assertEquals(201, schedule.getEntityID());
        Set<String> current = new TreeSet<>();
        // Each current sub-schedule becomes type plus date, collected in a TreeSet so the check
        // does not depend on the order returned; one CALL and one PUT are expected.
        for (GFIProdSchdSubEntity s : client.getCurrentSchedules(schedule)) {
            current.add(s.getSchdTypInd() + s.getSchdD());
        }
        assertEquals(Set.of("CALL20230615", "PUT20210301"), current);
        // Among the current CALL schedules, the latest one is expected.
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
        // A missing SDI match comes back as null, unlike the unknown account in lookupErrors,
        // which throws RDSNoResultException.
        assertNull(client.getSDIInfoByProdTypeAndAcctMnem("MNEM", "ACME"));
        // Several optional criteria are passed as null; the answer is a list holding one CUSIP.
        // lookupErrors shows that a null second argument is rejected instead.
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
            // An unknown desk and a blank desk fail differently: ProfileNotFoundException versus
            // IllegalArgumentException.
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
        // Called only so the shared client exists before the property cache is fetched; the result
        // is unused.
        RDSQueryClient.getInstance();
        ConfigurationCacheImpl settings = SpringUtils.getPropertyCacheManager().getConfigurationCache();
        assertEquals("RDS_EMS_UAT", settings.getStringPropertyValue("rds.ems.alias"));
        // The value is changed locally before the listener is added, so the listener cannot hear
        // this change; only the reload below reaches it.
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
        // Reloading restores the value from its source and reports it through propertyUpdated, so
        // updated holds the reloaded value, not "CHANGED".
        settings.reloadCache();
        assertEquals("RDS_EMS_UAT", settings.getStringPropertyValue("rds.ems.alias"));
        assertEquals("RDS_EMS_UAT", updated.get("rds.ems.alias"));
    }

    @Test
    public void job9AsyncQuery() throws Exception {
        RDSQueryClient client = RDSQueryClient.getInstance();
        BlockingQueue<RdsQueryResultSet> results = new LinkedBlockingQueue<>();
        client.registerListener(results::add);
        EventManager events = SpringUtils.getQueryManager().getEventManager();
        List<RdsQueryResultSet> once = new CopyOnWriteArrayList<>();
        // An array lets each lambda refer to itself through oneShots[n] so it can remove itself
        // after its first result; n is an effectively final copy of i. Results may arrive on
        // another thread, hence the CopyOnWriteArrayList.
        AsynEventListener[] oneShots = new AsynEventListener[2];
        for (int i = 0; i < oneShots.length; i++) {
            int n = i;
            oneShots[n] = r -> { once.add(r); events.removeListener(oneShots[n]); };
            client.registerListener(oneShots[n]);
        }
        client.executeAsyncQuery("select * from Accounts where Strtgy=\"STRAT1\"");
        // poll waits up to ten seconds and returns null on timeout, which then fails at getSize.
        RdsQueryResultSet first = results.poll(10, TimeUnit.SECONDS);
        assertEquals(2, first.getSize());
        // Paging: the first set holds 2 accounts; next(1) takes 1, and next(10) below takes the
        // remaining 1, after which hasNext is false.
        Set<Integer> paged = found(first.next(1).get("Accounts"));
        assertEquals(1, paged.size());
        client.executeAsyncQuery("select * from Products where CUSP=\"912828AB1\"");
        RdsQueryResultSet second = results.poll(10, TimeUnit.SECONDS);
        assertEquals(1, second.getSize());
        // Each one-shot listener heard only the first result set, so once holds first twice and
        // never second.
        assertEquals(List.of(first, first), once);
        assertEquals(ids(101), found(second.next(10).get("Products")));
        paged.addAll(found(first.next(10).get("Accounts")));
        assertEquals(ids(301, 302), paged);
        assertFalse(first.hasNext());
        // The all-results variant is called without a listener; its set is read at once.
        RdsQueryResultSet all = client.executeQueryAllResults("select * from Accounts where Strtgy=\"STRAT1\"");
        assertEquals(ids(301, 302), found(all.next(10).get("Accounts")));
    }

    @Test
    public void job9CacheEvents() throws Exception {
        RDSQueryClient client = RDSQueryClient.getInstance();
        List<CacheEvent> removedHeard = new ArrayList<>();
        RDSEventListener removed = removedHeard::add;
        // Registered and removed at once; at the end it must have heard nothing.
        client.registerListener(removed, AllMessageFilter.getInstance());
        client.removeListener(removed);
        List<Integer> once = new CopyOnWriteArrayList<>();
        RDSEventListener[] oneShots = new RDSEventListener[2];
        for (int i = 0; i < oneShots.length; i++) {
            int n = i;
            oneShots[n] = e -> { once.add(e.getType()); client.removeListener(oneShots[n]); };
            // Registered with a null filter, both still receive the insert below, then remove
            // themselves, so later events add nothing to once.
            client.registerListener(oneShots[n], null);
        }
        // publish returns the event types HEARD saw before the marker: here one INSERTED.
        assertEquals(List.of(RDSClientConstants.INSERTED), publish(TOPIC, new CacheEvent(RDSClientConstants.INSERTED, account(391, "NEWCO"), null)));
        assertEquals(List.of(RDSClientConstants.INSERTED, RDSClientConstants.INSERTED), once);
        // From here every lookup must be answered locally; the empty calls list checked below
        // proves the events updated the local cache.
        server();
        assertEquals("NEWCO", salesMnemonic(391));
        assertEquals(List.of(RDSClientConstants.UPDATED), publish(TOPIC, new CacheEvent(RDSClientConstants.UPDATED, account(391, "RENAMED"), null)));
        assertEquals("RENAMED", salesMnemonic(391));
        assertEquals(List.of(RDSClientConstants.INSERTED), publish(TOPIC, new CacheEvent(RDSClientConstants.INSERTED, account(394, "US$1"), null)));
        // The key lookup by sales mnemonic also finds the account only inserted by an event, still
        // without a server call.
        assertEquals(ids(394), found(client.queryByKey("Accounts", "SALM", Set.of("US$1"))));
        assertEquals(List.of(), calls);
        try {
            // A select over a column the local cache does not hold must throw CacheException, not
            // return empty.
            SpringUtils.getQueryManager().getCacheManager().execSelect("Accounts", "SalesCode", Set.of("US$1"));
            fail("select over no local column answered");
        } catch (CacheException expected) {
        }
        // A delete carries the entity in the third constructor argument and null in the second,
        // the reverse of insert and update; afterwards the account is gone.
        assertEquals(List.of(RDSClientConstants.DELETED), publish(TOPIC, new CacheEvent(RDSClientConstants.DELETED, null, account(391, "RENAMED"))));
        assertNull(salesMnemonic(391));
        // Subscribing to an extra topic makes events published there reach the local cache too.
        client.addEventSubscriber(Set.of("RDS.UAT.MORE"));
        assertEquals(List.of(RDSClientConstants.INSERTED), publish("RDS.UAT.MORE", new CacheEvent(RDSClientConstants.INSERTED, account(392, "MORE"), null)));
        assertEquals("MORE", salesMnemonic(392));
        assertEquals(List.of(), removedHeard);
    }

    @Test
    public void job9LocalCacheListeners() throws Exception {
        RDSQueryClient client = RDSQueryClient.getInstance();
        BlockingQueue<String> changes = new LinkedBlockingQueue<>();
        // Hears only the accounts this test changes; the cache may still hand on other tests' events.
        GFICacheListener listener = events -> events.getData().forEach(e -> {
            // Events for other accounts are skipped; 301 is watched so that the clearing and
            // reloading of 301 below would show up if the listener were still attached.
            int id = ((GFICacheEvent) e).getObjects()[0].getEntityID();
            if (id == 393 || id == 301) changes.add(((GFICacheEvent) e).getType() + " " + id);
        });
        client.registerCacheEventListener("Accounts", listener);
        publish(TOPIC, new CacheEvent(RDSClientConstants.INSERTED, account(393, "A"), null));
        publish(TOPIC, new CacheEvent(RDSClientConstants.UPDATED, account(393, "B"), null));
        publish(TOPIC, new CacheEvent(RDSClientConstants.DELETED, null, account(393, "B")));
        // The insert, update and delete published above arrive, in that order, as types 1, 2 and
        // 4.
        for (String change : List.of("1 393", "2 393", "4 393")) {
            assertEquals(change, changes.poll(10, TimeUnit.SECONDS));
        }
        client.removeCacheEventListener("Accounts", listener);
        // Makes sure 301 is in the local cache before recording starts.
        salesMnemonic(301);
        server();
        // Each clear forces the next lookup of 301 to the server, so the same query is recorded
        // twice.
        client.clearLocalCache(3, "RDS");
        salesMnemonic(301);
        client.clearAllLocalCaches();
        assertEquals("JSMITH", salesMnemonic(301));
        String query = "executeQuery select * from Accounts where entity_id in (\"301\")";
        assertEquals(List.of(query, query), calls);
        // After removal the listener hears nothing, not even the reloading of 301, within half a
        // second.
        assertNull(changes.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void queryNotCachedGoesToServerAgain() throws Exception {
        RDSQueryClient client = RDSQueryClient.getInstance();
        // The false flag keeps this result out of the local cache, so the id query below is sent
        // to the server whole.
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
     * An id that two of the caches asked hold locally does not stand for an id that none holds: the
     * server is asked for the missing one.
     */
    @Test
    public void job2ExecuteQueryOverTwoCaches() throws Exception {
        RDSQueryClient client = RDSQueryClient.getInstance();
        client.executeQuery("select * from Products where entity_id in (\"101\")", true);
        server();
        // Product 101 is held from the query before; only 113 is sent to the server even though
        // this query spans two caches.
        Map both = client.executeQuery("select * from Products, CMOProducts where entity_id in (\"101\",\"113\")", false);
        assertEquals(ids(101, 113), found(both.get("CMOProducts")));
        assertEquals(List.of("executeQuery select * from Products, CMOProducts where entity_id in (\"113\")"), calls);
    }

    /**
     * A client whose local caching is disabled (no cache or event manager) takes topics and cache
     * clearing as nothing to do.
     */
    @Test
    public void localCachingDisabled() throws Exception {
        RDSQueryClient.getInstance();
        QueryManager noCache = new QueryManager();
        // The property is set only while the manager initializes and is cleared in finally, so no
        // other test starts with caching disabled.
        System.setProperty("rdsclient.cache.disabled", "true");
        try {
            noCache.initialize();
        } finally {
            System.clearProperty("rdsclient.cache.disabled");
        }
        // The anonymous subclass routes this client to the manager without cache; the three calls
        // below pass if none of them throws.
        RDSClientQueryServiceImpl client = new RDSClientQueryServiceImpl() {
            public QueryManagerInf getQueryManager() {
                return noCache;
            }
        };
        client.addEventSubscriber(Set.of("RDS.UAT.DISABLED"));
        client.clearLocalCache(3, "RDS");
        client.clearAllLocalCaches();
    }

    /**
     * The settings provider gives an alias's properties, or fails for an alias the file lacks; with
     * the configuration file of the location and environment missing, it fails to start.
     */
    @Test
    public void job8ConfigurationProvider() throws Exception {
        SpringUtils.getPropertyCacheManager();
        GFIConfigDataProvider provider = new GFIConfigDataProvider();
        provider.initializeDataProvider();
        assertEquals("RDS_EMS_UAT", provider.getPropertiesByAlias("RDS_UAT_CLIENT", "RDS_CLIENT_UAT_ALIAS").get("rds.ems.alias"));
        try {
            // An alias missing from the file must fail; any exception type is accepted.
            provider.getPropertiesByAlias("RDS_UAT_CLIENT", "RDS_CLIENT_PROD_ALIAS");
            fail("properties of another alias given");
        } catch (Exception expected) {
        }
        // With location LN the provider looks for a configuration file that does not exist, so its
        // constructor must throw; the property is cleared in finally.
        System.setProperty("rds.location", "LN");
        try {
            new GFIConfigDataProvider();
            fail("provider without RDS_LN_UAT.xml started");
        } catch (RDSClientInitializationException expected) {
        } finally {
            System.clearProperty("rds.location");
        }
    }

    /**
     * Starts recording the calls that reach the server, from here on.
     */
    private static void server() {
        if (!recording) {
            ServerQueryManager manager = SpringUtils.getQueryManager().getServerQueryManager();
            // Both server proxies are swapped for recorders that log each call and then forward it
            // to the original.
            manager.setExecuteQueryProxy(recorder(manager.getExecuteQueryProxy()));
            manager.setGetByKeyProxy(recorder(manager.getGetByKeyProxy()));
            recording = true;
        }
        calls.clear();
    }

    /**
     * Publishes the event on the topic as the RDS server would, then a marker (type 0, which the
     * client ignores) that is heard once the event has been handled.
     *
     * @return the types of the events a listener registered with AllMessageFilter heard before the marker
     */
    private static List<Integer> publish(String topic, CacheEvent event) throws Exception {
        // Registered on each call so publish() works whichever test runs first.
        RDSQueryClient.getInstance().registerListener(HEARD, AllMessageFilter.getInstance());
        // JMS connection properties come from the RDS_UAT.xml resource under the EMS alias, then
        // the ConnectionFactory is looked up through JNDI.
        Properties ems = GFIConfiguration.getInstance(RDSQueryClientTest.class.getResource("/RDS_UAT.xml"))
            .getPropertiesByAlias("RDS_UAT_CLIENT", "RDS_EMS_UAT");
        Connection connection = ((ConnectionFactory) new InitialContext(ems).lookup("ConnectionFactory")).createConnection();
        try {
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageProducer producer = session.createProducer(session.createTopic(topic));
            producer.send(session.createObjectMessage(event));
            // Both messages go from one producer to one topic, so JMS delivers the marker after
            // the event; hearing the marker means the event before it has been handled.
            producer.send(session.createObjectMessage(new CacheEvent(0, null, null)));
        } finally {
            connection.close();
        }
        List<Integer> types = new ArrayList<>();
        // Types are collected until the type 0 marker; a ten-second timeout yields null and fails
        // the test instead of hanging.
        for (CacheEvent e; (e = heard.poll(10, TimeUnit.SECONDS)).getType() != 0;) {
            types.add(e.getType());
        }
        return types;
    }

    private static GFIRDSAccountEntity account(int id, String salesMnemonic) {
        GFIRDSAccountEntity account = new GFIRDSAccountEntity();
        account.setEntityID(id);
        // The source system and sales mnemonic are the fields these tests read back; the id
        // selects the account.
        account.setEntitySourceSystem("RDS");
        account.setSALM(salesMnemonic);
        return account;
    }

    /**
     * @return the sales mnemonic of the account the client finds by entity_id, or null if none
     */
    private static String salesMnemonic(int id) throws Exception {
        Collection found = (Collection) RDSQueryClient.getInstance()
            .executeQuery("select * from Accounts where entity_id in (\"" + id + "\")", true).get("Accounts");
        // Returns null both when the result map has no Accounts entry and when it is empty;
        // otherwise it takes the first account's mnemonic.
        return found == null || found.isEmpty() ? null : ((GFIRDSAccountEntity) found.iterator().next()).getSALM();
    }

    private static QueryService recorder(QueryService service) {
        return (QueryService) Proxy.newProxyInstance(QueryService.class.getClassLoader(), new Class[] {QueryService.class},
            (p, m, a) -> {
                // Records the method name and first argument only, e.g. "queryByKey *Products".
                calls.add(m.getName() + " " + a[0]);
                try {
                    return m.invoke(service, a);
                } catch (InvocationTargetException e) {
                    // Rethrows the target's own exception, so callers see QueryServiceException or
                    // InvalidQueryException rather than a reflection wrapper.
                    throw e.getCause();
                }
            });
    }

    /**
     * Package-private so the GEM-mode test can import it; a TreeSet makes the result compare equal
     * to found() regardless of order.
     */
    static Set<Integer> ids(int... ids) {
        Set<Integer> set = new TreeSet<>();
        for (int id : ids) {
            set.add(id);
        }
        return set;
    }

    static Set<Integer> found(Object entities) {
        Set<Integer> set = new TreeSet<>();
        // The argument must be a Collection of GFIBaseEntity; only entity ids are kept, so
        // duplicates collapse.
        for (Object e : (Collection) entities) {
            set.add(((GFIBaseEntity) e).getEntityID());
        }
        return set;
    }
}
