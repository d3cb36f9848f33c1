package weblogic.management;

import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import standin.RDSServer;

/**
 * Stand-in for WebLogic's management home, which can't be had (JMXChecking looks it up as
 * LOCAL_HOME through weblogic.jndi.WLInitialContextFactory). Its MBean server holds the MBeans of
 * the stand-in RDS server of this JVM: one per cache the server holds, "Cache Names:name=CACHE",
 * whose operation size gives the number of entities in the cache, and the monitor
 * "Monitor:name=MONITOR", whose operation getCacheInitStatus(cache) gives "Initialized" with that
 * number for a cache the server holds, "NotInitialized" for one it does not, and "Failed" with the
 * reason when the server can't be asked. Each call asks the server for the whole cache, so they
 * report its data as it is.
 */
public class MBeanHome {

    /** The JNDI name of the home. */
    public static final String LOCAL_HOME = "weblogic.management.home.localhome";

    /** The name of the cache monitor MBean. */
    public static final String MONITOR = "RDSCacheMonitor";

    private final MBeanServer server = MBeanServerFactory.newMBeanServer();

    public MBeanHome() throws Exception {
        for (Object cache : caches("*").keySet()) {
            server.registerMBean(new CacheMBean((String) cache), new ObjectName("Cache Names:name=" + cache));
        }
        server.registerMBean(new CacheMBean(null), new ObjectName("Monitor:name=" + MONITOR));
    }

    public MBeanServer getMBeanServer() {
        return server;
    }

    /** @return the caches the name matches, each with its entities, as the RDS server answers */
    private static Map caches(String name) throws Exception {
        return RDSServer.getInstance().executeQuery("select * from " + name, null);
    }

    /** A cache's MBean, or the monitor's when the cache is null. */
    private static final class CacheMBean implements DynamicMBean {

        private final String cache;

        CacheMBean(String cache) {
            this.cache = cache;
        }

        public Object invoke(String operation, Object[] params, String[] signature)
            throws MBeanException, ReflectionException {
            if (cache != null && operation.equals("size")) {
                try {
                    return ((List) caches(cache).get(cache)).size();
                } catch (Exception e) {
                    throw new MBeanException(e);
                }
            }
            if (cache == null && operation.equals("getCacheInitStatus")) {
                try {
                    List entities = (List) caches((String) params[0]).get(params[0]);
                    return entities == null ? "NotInitialized: no cache " + params[0]
                        : "Initialized: " + entities.size() + " entities";
                } catch (Exception e) {
                    return "Failed: " + e;
                }
            }
            throw new ReflectionException(new NoSuchMethodException(operation));
        }

        public MBeanInfo getMBeanInfo() {
            return new MBeanInfo(getClass().getName(), cache == null ? "cache monitor" : "cache " + cache,
                null, null, null, null);
        }

        public Object getAttribute(String attribute) throws AttributeNotFoundException {
            throw new AttributeNotFoundException(attribute);
        }

        public void setAttribute(Attribute attribute) throws AttributeNotFoundException {
            throw new AttributeNotFoundException(attribute.getName());
        }

        public AttributeList getAttributes(String[] attributes) {
            return new AttributeList();
        }

        public AttributeList setAttributes(AttributeList attributes) {
            return new AttributeList();
        }
    }
}
