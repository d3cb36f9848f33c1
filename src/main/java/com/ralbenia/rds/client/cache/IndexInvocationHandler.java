/*
 * Reads an index value out of an entity through two reflective steps, whatever method of the proxy
 * was called. The getters used in both steps are looked up by class name in entityToMethod, so the
 * entity class and the class of its sub-entity each need an entry. A failure inside either step
 * yields null rather than an exception.
 */
package com.ralbenia.rds.client.cache;

import zallarex.entities.GFIBaseEntity;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Resolves an index value from an entity: calls the sub-entity getter configured for the entity class
 * with the key type, then the getter configured for the sub-entity class.
 */
public class IndexInvocationHandler implements InvocationHandler {

    /**
     * entityToMethod maps a class name, as given by Class.getName, to a method name; keyType is
     * passed as the single String argument of the first getter.
     */
    public IndexInvocationHandler(Map entityToMethod, String keyType) {
        this.entityToMethod = entityToMethod;
        this.keyType = keyType;
    }
    
    private Map entityToMethod;
    
    private String keyType;

    /* (non-Javadoc)
     * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
     */
    public Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable {
        Object result = null;

        if (args != null && args[0] instanceof GFIBaseEntity) {
            try {
                // The first getter must take exactly one String parameter.
                Method getSubEntityM = getMethodByClassAndType(args[0].getClass(), String.class);
                if (getSubEntityM == null) {
                    return result;
                }

                Object subEntity = getSubEntityM.invoke(args[0], new Object[] { keyType });

                if (subEntity != null) {
                    // A null parameter-type array asks for a no-argument getter on the sub-entity.
                    Method getValueOfSubEntityM = getMethodByClassAndType(subEntity.getClass(), null);
                    result = getValueOfSubEntityM.invoke(subEntity, null);
                    return result;
                }
            } catch (Throwable t) {
            }
        }

        return result;
    }

    private Method getMethodByClassAndType(java.lang.Class entityCls, java.lang.Class typeCls) throws Throwable {
        Method returnM = null;
        Class[] typeArray = null;
        if (entityCls == null) {
            return returnM;
        }
        if (typeCls!= null) {
            typeArray = new Class[1];
            typeArray[0] = typeCls;
        }

        // A class with no entry in the map gives getMethod a null name, which throws; invoke
        // swallows this and returns null.
        returnM = entityCls.getMethod((String) this.entityToMethod.get(entityCls.getName()), typeArray);
        return returnM;
    }
}
