package com.ralbenia.rds.client.config;

import com.ralbenia.rds.client.exception.RDSClientInitializationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Category;

/**
 * This class is the super class from which all property cache instances will be derived from. The caching of property
 * could be of 2 types. caching all of properties directly or only a subset and lazy loading the others. The
 * implementation is left upto the subclass.
 */
public abstract class PropertyCacheImpl implements PropertyCache {

    /** Field cat */
    protected static final Category cat = Category.getInstance(PropertyCacheImpl.class);

    /** Field semaphore */
    private Object semaphore = new Object();

    /** Field cachedData */
    protected Map cachedData;

    /** Field pCacheName */
    protected String pCacheName;

    /** Field evtListeners */
    protected Set evtListeners;

    /**
     * Constructor PropertyCacheImpl
     *
     * @param cacheName     the cache name
     */
    protected PropertyCacheImpl(String cacheName) {
        this.pCacheName = cacheName;
        // Single calls are synchronized by the map itself; overrideAll holds its lock for the
        // whole replacement.
        this.cachedData = Collections.synchronizedMap(new HashMap());
    }

    /**
     * Method initialize
     *
     * @throws RDSClientInitializationException
     *
     */
    public abstract void initialize() throws RDSClientInitializationException;

    /**
     * Method reloadCache
     *
     */
    public abstract void reloadCache();

    /**
     * This method will add/update the property
     *
     * @param name          this is the property name
     * @param value         value to be set for the property
     */
    public void addUpdateProperty(String name, Object value) {
        // With listeners, presence is checked before the put to choose between an update and an
        // addition event. The event fires after the value is stored, so listeners see the new
        // value.
        if (evtListeners != null) {
            boolean update = false;
            PropertyCacheEvent pce = new PropertyCacheEvent(this, name, value);
            if (cachedData.containsKey(name)) {
                update = true;
            }
            cachedData.put(name, value);
            if (update) {
                this.sendPropertyUpdateEvent(pce);
            } else {
                this.sendPropertyAdditionEvent(pce);
            }
        } else {
            cachedData.put(name, value);
        }
    }

    /**
     * This method will remove the specified property
     *
     * @param name the property name to be removed
     *
     */
    public void removeProperty(String name) {
        // No event is sent when the name was absent.
        if (cachedData.containsKey(name)) {
            cachedData.remove(name);
            PropertyCacheEvent pce = new PropertyCacheEvent(this, name, null);
            this.sendPropertyRemovalEvent(pce);
        }
    }

    /**
     * This method will check if the property is present in cache
     *
     * @param name the name of the property for which to check the existance in the cache
     *
     * @return boolean the flag indicating if the cache contains the property
     *
     */
    public boolean containsProperty(String name) {
        return cachedData.containsKey(name);
    }

    /**
     * This method will fetch the property value for the specified property
     *
     * @param name the name of property for which to retrieve the value
     *
     * @return Object the object containing the value of the property
     *
     */
    public Object getPropertyValue(String name) {
        return cachedData.get(name);
    }

    /**
     * This method will fetch the property and if the value of property is of string type then that value is to be
     * returned
     *
     * @param name the name of the property for which to fetch the value
     *
     * @return String the value of the property
     *
     */
    public String getStringPropertyValue(String name) {
        Object val = getPropertyValue(name);
        // A non-String value such as an Integer gives null, although getPropertyValue returns it.
        if (val != null && val instanceof String) {
            return (String) val;
        } else {
            return null;
        }
    }

    /**
     * This method will fetch an int value for specified property.
     *
     * @param name the name of the property for which we need to fetch the value
     *
     * @return int the value of the property
     *
     */
    public int getIntPropertyValue(String name) {
        Object val = getPropertyValue(name);
        int ival = 0;
        // Parses toString(), so an Integer value and "42" both work. Missing or unparsable values,
        // including " 42" with a space, give 0.
        if (val != null) {
            try {
                ival = Integer.parseInt(val.toString());
                return ival;
            } catch (NumberFormatException nfe) {
                cat.warn("Requested property[" + name + "] does not contain integer value");
            }
        }
        return ival;
    }

    /**
     * This method will fetch an long value for specified property.
     *
     * @param name the name of the property for which we need to fetch the value
     *
     * @return long the value of the property
     *
     */
    public long getLongPropertyValue(String name) {
        Object val = getPropertyValue(name);
        long ival = 0;
        // Same rules as getIntPropertyValue: missing or unparsable values give 0.
        if (val != null) {
            try {
                ival = Long.parseLong(val.toString());
                return ival;
            } catch (NumberFormatException nfe) {
                cat.warn("Requested property[" + name + "] does not contain integer value");
            }
        }
        return ival;
    }

    /**
     * Method getStringPropertyValueAsList
     *
     * @param name
     *
     * @return List
     *
     */
    public List getStringPropertyValueAsList(String name) {
        Object val = getPropertyValue(name);
        if (val != null && val instanceof String) {
            // Empty tokens are skipped and tokens are not trimmed: "a,,b" gives [a, b], "a, b"
            // gives ["a", " b"], and ",," gives null.
            StringTokenizer st = new StringTokenizer((String) val, ",");
            if (st.countTokens() > 0) {
                List tokens = new ArrayList();
                while (st.hasMoreTokens()) {
                    tokens.add(st.nextToken());
                }
                return tokens;
            }
        }
        return null;
    }

    /**
     * This method will return the complete set of properties
     *
     * @return Map map containing all the properties
     *
     */
    public Map getAllProperties() {
        // A live read-only view; later changes to the cache show through it.
        return Collections.unmodifiableMap(cachedData);
    }

    /**
     * This method is used to override all the properties in cache
     *
     * @param props the data set
     *
     */
    protected void overrideAll(Map props) {
        // A null or empty set keeps the cache unchanged, so an empty reload never wipes existing
        // properties.
        if (props == null || props.size() <= 0) {
            return;
        }
        // Holding the map's lock makes the whole replacement atomic for other callers of
        // cachedData. Listeners are called while the lock is held.
        synchronized (cachedData) {

            String propertyName;

            // Keys are copied to an array because removeProperty changes cachedData inside the
            // loop; iterating keySet directly would throw ConcurrentModificationException.
            Object[] keys = cachedData.keySet().toArray();

            if (keys != null && keys.length > 0) {
                for (int i = 0; i < keys.length; i++) {
                    // Non-String keys are left in the cache untouched.
                    if (keys[i] != null && keys[i] instanceof String) {
                        propertyName = (String) keys[i];
                        if (!props.containsKey(propertyName)) {
                            this.removeProperty(propertyName);
                        } else {
                            this.addUpdateProperty(propertyName, props.get(propertyName));
                            // This alters the caller's map: matched names are removed so the loop
                            // below only adds new ones.
                            props.remove(propertyName);
                        }
                    }
                }
            }

            Iterator it = props.keySet().iterator();
            while (it.hasNext()) {
                // Every remaining key must be a String, or the cast throws.
                String name = (String) it.next();
                this.addUpdateProperty(name, props.get(name));
            }
        }
    }

    /**
     * Method addCacheEventListener
     *
     * @param pcel
     *
     */
    public void addCacheEventListener(PropertyCacheEventListener pcel) {
        if (evtListeners == null) {
            synchronized (this.semaphore) {
                // The set is created once, on the first registration.
                if (evtListeners == null) {
                    evtListeners = Collections.synchronizedSet(new HashSet());
                }
            }
        }
        evtListeners.add(pcel);
    }

    /**
     * Method removeCacheEventListener
     *
     * @param pcel
     *
     */
    public void removeCacheEventListener(PropertyCacheEventListener pcel) {
        // Does nothing when no listeners exist or pcel is not registered.
        if (evtListeners != null && evtListeners.contains(pcel)) {
            synchronized (this.semaphore) {
                if (evtListeners != null && evtListeners.contains(pcel)) {
                    evtListeners.remove(pcel);
                }
            }
        }
    }

    /**
     * provides means for informing the interested observers about property addition
     *
     * @param pce
     */
    protected void sendPropertyAdditionEvent(PropertyCacheEvent pce) {
        if (evtListeners != null) {
            // Listeners run on the calling thread. An exception from one skips the rest and
            // propagates to the caller.
            Iterator it = evtListeners.iterator();
            while (it.hasNext()) {
                PropertyCacheEventListener pcel = (PropertyCacheEventListener) it.next();
                pcel.propertyAdded(pce);
            }
        }
    }

    /**
     * provides means for informing the interested observers about property removal.
     *
     * @param pce
     */
    protected void sendPropertyRemovalEvent(PropertyCacheEvent pce) {
        if (evtListeners != null) {
            Iterator it = evtListeners.iterator();
            while (it.hasNext()) {
                PropertyCacheEventListener pcel = (PropertyCacheEventListener) it.next();
                pcel.propertyRemoved(pce);
            }
        }
    }

    /**
     * provides means for informing the interested observers about property update
     *
     * @param pce
     */
    protected void sendPropertyUpdateEvent(PropertyCacheEvent pce) {
        if (evtListeners != null) {
            Iterator it = evtListeners.iterator();
            while (it.hasNext()) {
                PropertyCacheEventListener pcel = (PropertyCacheEventListener) it.next();
                pcel.propertyUpdated(pce);
            }
        }
    }

    /** Class PropertyCacheUpdater */
    protected class PropertyCacheUpdater implements java.lang.Runnable {

        /** Field updateInterval */
        private int updateInterval = 24 * 60 * 60; // 24 hours

        /** Constructor PropertyCacheUpdater */
        protected PropertyCacheUpdater() {

            // Keeps the 24-hour default of 86400 seconds.
            super();
        }

        /**
         * Constructor PropertyCacheUpdater
         *
         * @param updateInterval
         *
         */
        protected PropertyCacheUpdater(int updateInterval) {

            super();

            // The interval is in seconds; anything below 600, including 0 from a missing property,
            // becomes 600.
            if (updateInterval < (10 * 60)) {
                updateInterval = 10 * 60; // set default which is 10 mins
            }
            this.updateInterval = updateInterval;
        }

        /**
         * Sleeps before the first reload because initialize has already loaded the properties. An
         * interrupt is logged and ends the thread.
         */
        public void run() {
            for (;;) {
                try {
                    // The long multiply avoids int overflow; 600 seconds gives 600000 ms.
                    Thread.sleep(this.updateInterval * 1000L);
                    reloadCache();
                } catch (InterruptedException ie) {
                    cat.warn("Property Updater Thread was interrupted for cache:" + pCacheName);
                    return;
                }
            }
        }
    }
}
