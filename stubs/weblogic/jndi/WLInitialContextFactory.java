package weblogic.jndi;

import com.ralbenia.refservices.queryservice.ejb.RDQueryService;
import com.ralbenia.refservices.queryservice.ejb.RDQueryServiceHome;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;

import standin.RDSServer;
import weblogic.management.MBeanHome;

/**
 * Stand-in for WebLogic's JNDI context factory, which can't be had. Its context knows two names:
 * the RDS query service EJB (RDSServer.JNDI_NAME): an RDQueryServiceHome whose create() gives the
 * stand-in RDS server of this JVM as an RDQueryService. Arguments and results are passed by value,
 * through serialization, as over t3. It also gives the management home (MBeanHome.LOCAL_HOME).
 */
public class WLInitialContextFactory implements InitialContextFactory {

    public Context getInitialContext(Hashtable environment) {
        return proxy(Context.class, (p, m, a) -> {
            if (!m.getName().equals("lookup")) {
                return null;
            }
            if (MBeanHome.LOCAL_HOME.equals(a[0].toString())) {
                return new MBeanHome();
            }
            if (!RDSServer.JNDI_NAME.equals(a[0].toString())) {
                throw new NameNotFoundException(a[0].toString());
            }
            return proxy(RDQueryServiceHome.class, (home, create, none) -> !create.getName().equals("create") ? null
                : proxy(RDQueryService.class, (ejb, call, args) -> {
                if (call.getDeclaringClass() != RDQueryService.class) {
                    return null;
                }
                try {
                    return RDSServer.copy(RDSServer.class.getMethod(call.getName(), call.getParameterTypes())
                        .invoke(RDSServer.getInstance(), (Object[]) RDSServer.copy(args)));
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }));
        });
    }

    /**
     * A proxy of the interface; Object's methods answer as for the proxy's own identity.
     */
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (p, m, a) ->
            m.getName().equals("equals") && m.getParameterCount() == 1 ? p == a[0]
                : m.getName().equals("hashCode") ? System.identityHashCode(p)
                : m.getName().equals("toString") ? type.getName() : handler.invoke(p, m, a)));
    }
}
