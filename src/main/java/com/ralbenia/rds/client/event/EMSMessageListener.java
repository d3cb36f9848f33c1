/*
 * Receives messages from the EMS subscriber and routes them to the query manager's event manager.
 * Cache events are passed straight on. Asynchronous query entities are collected per cache id
 * until an entity marked as the last one arrives, and the collected map is then delivered as one
 * result set. Messaging exceptions mark the listener invalid, and system-level ones start a
 * reconnect thread that reuses this listener with its alias, delay and properties.
 */
package com.ralbenia.rds.client.event;

import com.ralbenia.rds.client.util.RdsQueryResultSet;
import com.ralbenia.rds.client.util.ReconnectEMSUtil;
import com.ralbenia.rds.client.util.SpringUtils;
import com.ralbenia.refservices.cache.event.CacheEvent;
import com.ralbenia.refservices.query.AsynQueryEntity;

import zallarex.messaging.GFIMessageListener;
import zallarex.messaging.GFIMessageTransformerException;
import zallarex.messaging.GFIMessengerSystemException;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class EMSMessageListener implements GFIMessageListener {

    private static final Logger logger = Logger.getLogger(EMSMessageListener.class.getName());
    /**
     * Cleared by onException and reported by isValidState.
     */
    private boolean ValidState = true;
    private Exception exception = null;
    private long delayTime;
    private String alias;
    /**
     * The results of the query in progress by cache id; a new map is started once they are handed on.
     */
    private Map keys = new HashMap();
    private String idOfQuery = "";
    /**
     * Passed to ReconnectEMSUtil so that a reconnect subscribes with the same settings, such as
     * the Topic, as the first attempt.
     */
    private final Properties props;
    
    public EMSMessageListener(Properties props) {
    	this.props = props;
    }

    public void addListener(RDSEventListener rdsl) {
    }
    
    public boolean isValidState() {
        return ValidState;
    }

    public Exception getException() {
    	return exception;
    }

    public void onMessage(Object objMessage) {
        if (objMessage != null) {
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug("Got new message : Listener :"
                            + this.hashCode());
                }
                if(objMessage instanceof AsynQueryEntity){
             		     
           	logger.debug("Received new AsynQuery Entity");
               	AsynQueryEntity tempMsg = (AsynQueryEntity)objMessage;
               	// The last-object marker ends the batch: everything collected so far is sent. keys
               	// is then replaced rather than cleared, so later messages do not change the map
               	// handed to listeners.
               	if(tempMsg.isLastObjectCached()){
           			SpringUtils.getQueryManager().getEventManager().notifyListeners(
           					new RdsQueryResultSet(idOfQuery, keys));
           			keys = new HashMap();
	               			
               	}else{
               			
               		// Each map value is either a query result or, when there is none, the entity's
               		// exception. A repeated cache id replaces its earlier value.
               		if(tempMsg.getQueryResult() != null){
               			keys.put(tempMsg.getCacheId(), tempMsg.getQueryResult());
               		}else{
               			keys.put(tempMsg.getCacheId(), tempMsg.getEx());
               		}
               			
               	}                        	
               		     
               }else if(objMessage instanceof CacheEvent){
                        	
                        if (logger.isDebugEnabled()) {
                            logger.debug("Received new CacheEvent:"
                                    + objMessage);
                        }
                        CacheEvent ce = (CacheEvent) objMessage;
                        SpringUtils.getQueryManager().getEventManager()
                                .notifyListeners(ce);
                        
                }else {

                	logger.error("Received message of not supported type[class:"
                            + objMessage.getClass().getName() + "]");
                }
            } catch (Throwable tExcept) {
                logger.error("Message Exception", tExcept);
            }
        }
    }

    public void onException(Exception eExcept) {

    	logger.warn("Recieved Exception [" + eExcept + "]");
        exception = eExcept;
        ValidState = false;
        //Let us call reconnection logic                        
        if(eExcept instanceof GFIMessengerSystemException)
        {
           ReconnectEMSUtil reconnect = new ReconnectEMSUtil(alias, delayTime, this, props);
           reconnect.start();
                              		
        }else if(eExcept instanceof GFIMessageTransformerException){
                        	
            if(eExcept.getCause()!= null)
               logger.warn("Root cause: ",eExcept.getCause());
            else
               logger.warn("Unsupported entity");
                            
        }
    }
    	public String getAlias() {
       	    return alias;
    	}

    	public void setAlias(String alias) {
      	    this.alias = alias;
    	}

    	public long getDelayTime() {
      	    return delayTime;
    	}

    	public void setDelayTime(long delayTime) {
      	    this.delayTime = delayTime;
    	}
    }
