package standin;

import com.ralbenia.refservices.common.ClientAttributes;
import com.ralbenia.refservices.query.AsynQueryEntity;
import com.ralbenia.refservices.query.Param;
import com.ralbenia.refservices.query.ParseException;
import com.ralbenia.refservices.query.RDSAndQueryFilter;
import com.ralbenia.refservices.query.RDSArithmaticLeafQueryFilter;
import com.ralbenia.refservices.query.RDSQuery;
import com.ralbenia.refservices.query.RDSQueryFilter;
import com.ralbenia.refservices.query.RDSQueryParser;
import com.ralbenia.refservices.queryservice.QueryService;
import com.ralbenia.refservices.queryservice.QueryServiceException;

import zallarex.config.GFIConfiguration;
import zallarex.entities.GFIAresStrategyProfileEntity;
import zallarex.entities.GFIAresUserProfileEntity;
import zallarex.entities.GFIBaseEntity;
import zallarex.entities.GFIDeskProfileEntity;
import zallarex.entities.GFIGPProfileEntity;
import zallarex.entities.GFIPermissionProfileEntity;
import zallarex.entities.GFIRDSProductEntity;
import zallarex.entities.GFIUserGroupEntity;

import java.beans.XMLDecoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.naming.InitialContext;

/**
 * Stand-in for the RDS server's query service, which can't be had (the client reaches it as the
 * RDQueryService EJB through weblogic.jndi.WLInitialContextFactory). It lives in the JVM that looks
 * it up and answers from the reference data in rds-data.xml beside this class: caches by name, each
 * a list of entities. Its rules:
 * <ul>
 * <li>A cache name asked for may hold '*' wildcards ("*Products"): every cache it matches answers.
 * A column N of an entity is its getN(), compared as text; entity_id is its entity id.</li>
 * <li>executeQuery: the query is parsed with RDSQueryParser; each FROM cache answers with the
 * entities its WHERE keeps (=, IN, AND).</li>
 * <li>executeAsyncQuery: the same entities, answered as each cache's set of keys (entity ids;
 * CMOProducts is keyed by CUSP) and published on the client's topic as one AsynQueryEntity per
 * cache, then the last-object marker. Topic and broker are alias RDS_EMS_&lt;rds.env&gt; of workspace
 * RDS_&lt;rds.env&gt;_CLIENT in RDS_&lt;rds.env&gt;.xml, the client's settings.</li>
 * <li>getByKey, queryByKey: each cache answers with the entities whose key column is the value, or
 * one of the values. In TBA (options) the value is the option's setup values followed by the
 * caller's user, host, application id and title, which are not compared; TBA answers with the
 * options' CUSIPs as a set holding one HashSet, the shape getOptionCusip reads.</li>
 * <li>getByMap: BY_MAP gives the class of the method's entities and the answer's shape (array, one
 * entity or List); they are the cache's entities of that class whose columns equal each parameter
 * naming one, valType/value standing for the parameter valType names and a GFIRDSProductEntity for
 * its CUSP as Cusip. None found is answered with a QueryServiceException.</li>
 * </ul>
 */
public class RDSServer implements QueryService {

    /** The JNDI name the server's EJB home is bound under. */
    public static final String JNDI_NAME = "RDQueryService";

    private static final String ARRAY = "array", ONE = "one", LIST = "list";

    private static final Object[][] BY_MAP = {
        {"getPermissionProfileEntity", GFIPermissionProfileEntity.class, LIST},
        {"getGPProfileEntity", GFIGPProfileEntity.class, ARRAY},
        {"getDeskProfileEntity", GFIDeskProfileEntity.class, ARRAY},
        {"getDeskProfileByMnemonic", GFIDeskProfileEntity.class, ARRAY},
        {"getTraderProfileData_2", GFIAresUserProfileEntity.class, ONE},
        {"getTradersByTraderPrimaryGroup", GFIAresUserProfileEntity.class, ONE},
        {"getAresProfileByLogin", GFIAresUserProfileEntity.class, ARRAY},
        {"getAresProfileByMnemonic", GFIAresUserProfileEntity.class, ARRAY},
        {"getAresProfileByGroupId", GFIAresUserProfileEntity.class, ARRAY},
        {"getUserGroupForTradingStrategy", GFIUserGroupEntity.class, ONE},
        {"getStrategyProfileEntity_1", GFIAresStrategyProfileEntity.class, LIST},
        {"getStrategyProfileByProduct_CUSIP_1", GFIAresStrategyProfileEntity.class, ARRAY},
        {"getStrategyProfileByProduct_CUSIP_2", GFIAresStrategyProfileEntity.class, ARRAY},
        {"getStrategyProfileByProduct", GFIAresStrategyProfileEntity.class, ARRAY}};

    private static RDSServer instance;

    private final Map<String, List> caches;

    /**
     * @return the server of this JVM, its data loaded on the first call
     */
    public static synchronized RDSServer getInstance() {
        if (instance == null) {
            instance = new RDSServer();
        }
        return instance;
    }

    private RDSServer() {
        try (XMLDecoder data = new XMLDecoder(RDSServer.class.getResourceAsStream("rds-data.xml"))) {
            caches = (Map<String, List>) data.readObject();
        }
    }

    public Map executeQuery(String query, ClientAttributes clientAttributes) throws QueryServiceException {
        RDSQuery parsed;
        try {
            RDSQueryParser parser = new RDSQueryParser();
            parser.init(query);
            parsed = (RDSQuery) parser.getRDSQuery();
        } catch (ParseException e) {
            throw new QueryServiceException(e.getMessage(), e);
        }
        Map result = new HashMap();
        for (String from : parsed.getFrom()) {
            result.putAll(find(from, e -> keeps(parsed.getFilter(), e)));
        }
        return result;
    }

    public Map executeAsyncQuery(String query, ClientAttributes clientAttributes) throws QueryServiceException {
        Map<String, Set> keys = new HashMap<>();
        ((Map<String, List<Object>>) executeQuery(query, clientAttributes)).forEach((cache, entities) -> keys.put(cache,
            entities.stream().map(e -> column(e, "CMOProducts".equals(cache) ? "CUSP" : "entity_id"))
                .collect(Collectors.toCollection(HashSet::new))));
        String env = System.getProperty("rds.env");
        try {
            Properties ems = GFIConfiguration.getInstance(RDSServer.class.getResource("/RDS_" + env + ".xml"))
                .getPropertiesByAlias("RDS_" + env + "_CLIENT", "RDS_EMS_" + env);
            Connection connection = ((ConnectionFactory) new InitialContext(ems)
                .lookup(ems.getProperty("ConnectionFactory"))).createConnection();
            try {
                Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                MessageProducer producer = session.createProducer(session.createTopic(ems.getProperty("Topic")));
                for (Map.Entry<String, Set> cache : keys.entrySet()) {
                    AsynQueryEntity part = new AsynQueryEntity();
                    part.setCacheId(cache.getKey());
                    part.setQueryResult(cache.getValue());
                    producer.send(session.createObjectMessage(part));
                }
                AsynQueryEntity last = new AsynQueryEntity();
                last.setLastObjectCached(true);
                producer.send(session.createObjectMessage(last));
            } finally {
                connection.close();
            }
        } catch (Exception e) {
            throw new QueryServiceException("Can't publish the results of " + query, e);
        }
        return keys;
    }

    public Map getByKey(Object cacheId, Object keyName, Object keyValue, ClientAttributes clientAttributes) {
        return queryByKey(cacheId, keyName, Collections.singleton(keyValue), clientAttributes);
    }

    public Map queryByKey(Object cacheId, Object keyName, Set keyValue, ClientAttributes clientAttributes) {
        boolean tba = "TBA".equals(cacheId);
        Map<String, List> found = find(cacheId.toString(), e -> {
            String value = column(e, keyName.toString());
            return value != null && keyValue.stream().anyMatch(
                v -> tba ? v.toString().startsWith(value + ",") : v.toString().equals(value));
        });
        if (tba) {
            found.replaceAll((cache, options) -> List.of(Set.of(options.stream()
                .map(o -> ((GFIRDSProductEntity) o).getCUSP()).collect(Collectors.toCollection(HashSet::new)))));
        }
        return found;
    }

    public Map getByMap(String cacheId, String methodName, Map paramMap, ClientAttributes clientAttributes)
        throws QueryServiceException {
        for (Object[] method : BY_MAP) {
            if (method[0].equals(methodName)) {
                Class type = (Class) method[1];
                Map<Object, Object> params = new HashMap<>(paramMap);
                if (params.containsKey("valType")) {
                    params.put(params.remove("valType"), params.remove("value"));
                }
                if (params.get("GFIRDSProductEntity") != null) {
                    params.put("Cusip", ((GFIRDSProductEntity) params.get("GFIRDSProductEntity")).getCUSP());
                }
                List found = new ArrayList();
                for (Object e : caches.getOrDefault(cacheId, List.of())) {
                    if (type.isInstance(e) && params.entrySet().stream().allMatch(p -> !hasColumn(type, p.getKey())
                        || String.valueOf(p.getValue()).equals(column(e, p.getKey().toString())))) {
                        found.add(e);
                    }
                }
                Object answer = found.isEmpty() ? new QueryServiceException("No " + type.getSimpleName() + " for "
                    + methodName + paramMap) : LIST.equals(method[2]) ? found : ONE.equals(method[2]) ? found.get(0)
                    : found.toArray((Object[]) Array.newInstance(type, found.size()));
                return Collections.singletonMap(cacheId, answer);
            }
        }
        throw new QueryServiceException("No method " + methodName);
    }

    /**
     * @return the caches the name matches, each with those of its entities the test keeps
     */
    private Map<String, List> find(String name, Predicate<Object> test) {
        String pattern = ("\\Q" + name + "\\E").replace("*", "\\E.*\\Q");
        Map<String, List> found = new HashMap<>();
        caches.forEach((cache, entities) -> {
            if (cache.matches(pattern)) {
                found.put(cache, (List) entities.stream().filter(test).collect(Collectors.toList()));
            }
        });
        return found;
    }

    private static boolean keeps(RDSQueryFilter filter, Object e) {
        if (filter == null) {
            return true;
        }
        if (filter instanceof RDSAndQueryFilter) {
            return keeps(((RDSAndQueryFilter) filter).getLeft(), e) && keeps(((RDSAndQueryFilter) filter).getRight(), e);
        }
        RDSArithmaticLeafQueryFilter leaf = (RDSArithmaticLeafQueryFilter) filter;
        String value = column(e, leaf.getColumn().getName());
        if (leaf.getOperator() == RDSArithmaticLeafQueryFilter.EQ) {
            return String.valueOf(((Param) leaf.getValue()).getValue()).equals(value);
        }
        if (leaf.getOperator() == RDSArithmaticLeafQueryFilter.IN) {
            return ((List<Param>) leaf.getValue()).stream().anyMatch(p -> String.valueOf(p.getValue()).equals(value));
        }
        throw new UnsupportedOperationException("The stand-in server has no operator " + leaf.getOperator());
    }

    private static boolean hasColumn(Class type, Object name) {
        try {
            type.getMethod("get" + name);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * @return the entity's column as text, or null when it is null or the entity has no such column
     */
    private static String column(Object e, String name) {
        try {
            Object value = "entity_id".equals(name) ? ((GFIBaseEntity) e).getEntityID()
                : e.getClass().getMethod("get" + name).invoke(e);
            return value == null ? null : value.toString();
        } catch (ReflectiveOperationException ex) {
            return null;
        }
    }

    /**
     * @return a copy of the value made through serialization, as a value passes over the wire
     */
    public static Object copy(Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(value);
            }
            return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't serialize " + value, e);
        }
    }
}
