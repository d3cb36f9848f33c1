/*
 * Keeps the listener registrations for cache events and asynchronous query results, and creates
 * the EMS subscribers that feed them. initialize builds one subscriber per configured alias.
 * addEventSubscriber adds topic subscribers that reuse the last alias initialize saw, so it must
 * run after initialize. Cache event listeners are stored with a message filter and receive only
 * the events their filter accepts, while asynchronous listeners receive every result set.
 * Registration and removal take the static semaphore lock, and each notify method dispatches over
 * a copy taken under that lock.
 */
package com.ralbenia.rds.client.event;

import com.ralbenia.rds.client.config.ConfigurationCacheImpl;
import com.ralbenia.rds.client.event.filters.AllMessageFilter;
import com.ralbenia.rds.client.event.filters.MessageFilter;
import com.ralbenia.rds.client.util.RdsQueryResultSet;
import com.ralbenia.rds.client.util.SpringUtils;
import com.ralbenia.refservices.cache.event.CacheEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * EventManager
 * 
 * Used to register and notify listeners.
 */
public class EventManager {
    private static final Logger logger = Logger.getLogger(EventManager.class.getName());
    /**
     * Static, so all EventManager instances share one lock.
     */
    private static final Object semaphore = new Object();
    /**
     * Writes happen under semaphore, and notifyListeners iterates a copy taken under it.
     */
    Map listenerToMessageFilterMap = new HashMap(5);
    /**
     * Keeps subscribers in creation order.
     */
    Set eventSubscribers = new LinkedHashSet(5);
    /**
     * Used as a set: each registered listener maps to an empty string, which is non-null, so get
     * can test membership.
     */
    Map asynEventListenerMap = new HashMap(5);
    /**
     * Static and shared between instances. initialize sets it to the last alias it parses, and it
     * is empty until then.
     */
    private static String basicAlias = "";

    static {
        if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
            BasicConfigurator.configure();
            Logger.getRootLogger().setLevel(Level.INFO);
        }
    }
    
    public EventManager(){
        	logger.info("Creating NEW EventManager instance");
    }

    public void initialize() {
        	// Only the value false, in any letter case, disables EMS. A missing property lets
        	// initialization go ahead.
        	if("false".equalsIgnoreCase(System
                            .getProperty("rds.ems")))
                    return;
        	logger.info("Initializing NEW EventManager instance");
        	logger.info("Initializing Subscribers");
        	try {
                    ConfigurationCacheImpl propertyCache = SpringUtils.getPropertyCacheManager()
                                    .getConfigurationCache();

                    String aliases = propertyCache
                                    .getStringPropertyValue("rds.ems.alias");
                    // Aliases are colon-separated: A:B creates subscribers for A and then B, and
                    // leaves basicAlias as B. A null property value makes StringTokenizer throw,
                    // and the catch below only logs it. Because the try wraps the whole loop, a
                    // failing alias also ends the loop and later aliases get no subscriber.
                    StringTokenizer st = new StringTokenizer(aliases, ":");
                    while (st.hasMoreTokens()) {
                            String alias = st.nextToken();
                            basicAlias = alias;
                            EMSEventSubscriber subs = new EMSEventSubscriber(alias,
                                            new Properties());
                            eventSubscribers.add(subs);
                    }
            	} catch (Exception e) {
                    logger.error("Error creating ems event subscriber", e);
            	}
    }

    public void addEventSubscriber(Set topic) {
		logger.info("Initializing Subscribers");
		Iterator topics = topic.iterator();
		while(topics.hasNext())
		{
		// The try sits inside the loop, so one failing topic is logged and the rest are still
		// subscribed. Before initialize has set basicAlias, the alias is empty and
		// EMSEventSubscriber throws.
		try {
			Properties properties = new Properties();
			// Each topic's toString, trimmed, becomes the Topic property of its own subscriber.
			properties.put("Topic", topics.next().toString().trim());
			EMSEventSubscriber subs = new EMSEventSubscriber(basicAlias,
					properties);
			eventSubscribers.add(subs);
		} catch (Exception e) {
			logger.error("Error creating ems event subscriber", e);
		}
		}

    }
    
    /**
     * The first filter registered for a listener wins, and later calls with another filter are
     * ignored. A null filter becomes AllMessageFilter, so the listener receives every event.
     */
    public void registerListener(RDSEventListener listener,
            MessageFilter filter) {

        // The check outside the lock skips locking when the listener is already present. The
        // repeat inside the lock stops two threads from both registering.
        if (listenerToMessageFilterMap.get(listener) == null) {
            synchronized (semaphore) {
                if (listenerToMessageFilterMap.get(listener) == null) {
                    if (filter == null) {
                        filter = AllMessageFilter.getInstance();
                    }
                    listenerToMessageFilterMap.put(listener, filter);
                    logger.info("adding listener to event subscriber");
                }
            }
        }
    }

    public void removeListener(RDSEventListener listener) {
        if (listenerToMessageFilterMap.get(listener) != null) {
            synchronized (semaphore) {
                if (listenerToMessageFilterMap.get(listener) != null) {
                    listenerToMessageFilterMap.remove(listener);
                }
            }
        }
    }

    public void notifyListeners(CacheEvent event) {
        Map listeners;
        synchronized (semaphore) {
            // Copying lets listeners register or remove themselves while events are dispatched.
            // HashMap order gives no fixed order between listeners.
            listeners = new HashMap(listenerToMessageFilterMap);
        }
        Iterator it = listeners.keySet().iterator();
        while (it.hasNext()) {
            RDSEventListener evtListener = (RDSEventListener) it.next();
            MessageFilter filter = (MessageFilter) listeners
                    .get(evtListener);
            // An exception from a filter or a listener leaves this method, and the remaining
            // listeners are not called.
            if (filter.filterMessage(event)) {
                evtListener.processEvent(event);
            }
        }
    }

    public void notifyListeners(RdsQueryResultSet event) {
        List listeners;
        synchronized (semaphore) {
            listeners = new ArrayList(asynEventListenerMap.keySet());
        }
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            AsynEventListener evtListener = (AsynEventListener) it.next();
            // Every asynchronous listener receives every result set, with no filter.
            evtListener.processEvent(event);
        }
    }
    
    public void registerListener(AsynEventListener listener){
    	    	
    	if(asynEventListenerMap.get(listener) == null){
        	  synchronized (semaphore) {
  				if(asynEventListenerMap.get(listener) == null){
      				asynEventListenerMap.put(listener, "");
                    logger.info("adding asyn listener to event subscriber");
  				}
              }                  
        }
    }
    
    public void removeListener(AsynEventListener listener){
    	if (asynEventListenerMap.get(listener) != null) {
            synchronized (semaphore) {
                if (asynEventListenerMap.get(listener) != null) {
                	asynEventListenerMap.remove(listener);
                }
            }
        }   
    }
}
