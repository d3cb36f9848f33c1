/*
 * Creates one EMS subscriber for an alias and wires an EMSMessageListener to the messaging
 * factory. The constructor reads the workspace and configuration XML from the property cache,
 * checks them along with the alias, publishes them as system properties and then calls init. If
 * creating the subscriber fails with a messaging exception, a ReconnectEMSUtil thread is started
 * to retry with the same listener. Any other failure is kept and exposed through getException.
 */
package com.ralbenia.rds.client.event;

import com.ralbenia.rds.client.config.ConfigurationCacheImpl;
import com.ralbenia.rds.client.exception.RDSClientInitializationException;
import com.ralbenia.rds.client.util.ReconnectEMSUtil;
import com.ralbenia.rds.client.util.SpringUtils;
import com.ralbenia.rds.client.util.StringUtils;
import com.ralbenia.refservices.cache.event.transformer.RDSEMSTransformer;

import zallarex.messaging.GFIMessengerException;
import zallarex.messaging.GFIMessengerFactory;
import zallarex.messaging.GFISubscriber;

import java.util.Properties;

import org.apache.log4j.Logger;

public class EMSEventSubscriber {

	   private static final Logger logger = Logger.getLogger(EMSEventSubscriber.class.getName());
	   private String emsWorkspace;
	   private String emsAlias;
	   private String emsConfigXml;
	   private GFISubscriber subscriber;
	   private Throwable exception;
	   /**
	    * 300000 ms (5 minutes), passed to the listener and to any reconnect thread as the retry
	    * delay. init runs inside the constructor, so setDelayTime only affects later explicit init
	    * calls.
	    */
	   private long delayTime = 5 * 60 * 1000;//default delay in milliseconds.
	   
	   public EMSEventSubscriber(String alias, Properties properties) throws RDSClientInitializationException  
	   { 
	       logger.info("Creating NEW EMSEventSubscriber");
	       ConfigurationCacheImpl propertyCache = SpringUtils.getPropertyCacheManager().getConfigurationCache();
	       
	       this.emsWorkspace = propertyCache.getStringPropertyValue("rds.ems.workspace");
	       this.emsConfigXml = propertyCache.getStringPropertyValue("rds.ems.configxml");
	       this.emsAlias = alias;
	       
		   if(StringUtils.isNullOrEmpty(emsWorkspace) || StringUtils.isNullOrEmpty(emsAlias) || StringUtils.isNullOrEmpty(emsConfigXml))
			   throw new RDSClientInitializationException("One of the required properties are missing." +
			   		                                      " Initialization can not be completed");
		   // System properties are process-wide, so each subscriber that is built overwrites the
		   // values set by the one before it.
		   System.setProperty("gfi-configuration.xml", emsConfigXml);
		   System.setProperty("gficonfig.workspace",emsWorkspace);	      
		   init(properties);
	   }

	   public void init(Properties properties) {
	   	EMSMessageListener tmlListener = null;
	   	try
	   	{
	   		tmlListener = new EMSMessageListener(properties);
	   		tmlListener.setAlias(emsAlias);
	   		tmlListener.setDelayTime(delayTime);
	   		logger.info("Starting to create EMS subscriber using alias: " + emsAlias);
	   		
           // The listener gets its alias and delay first, because its onException uses them to
           // start a reconnect.
           subscriber = GFIMessengerFactory.createSubscriber(emsAlias, tmlListener, properties, new RDSEMSTransformer());
           logger.info("EMS subscriber created:" + subscriber);
	   	}
	   	catch(GFIMessengerException gfime)
	   	{
	       logger.error("Exception while creating inbound subscriber on initialization", gfime);
	       // let us start thread to create subscriber periodically
	   	   ReconnectEMSUtil reconnect = new ReconnectEMSUtil(emsAlias, delayTime, tmlListener, properties);
	   	   reconnect.start();
	   	}
	   	catch(Throwable tExcept)
	   	{
	   	   // The throwable is kept instead of rethrown, so construction still succeeds and callers
	   	   // must check getException. In this case the call does not assign subscriber.
	   	   exception = tExcept;
	       logger.error("Exception while creating inbound subscriber on initialization", tExcept);		
	   	} 
	   }
	   
	   public Throwable getException()
	   {
	   	  return exception;
	   }
	   
	   public long getDelayTime() {
	       return delayTime;
	   }

	   public void setDelayTime(long delayTime) {
	       this.delayTime = delayTime;
	   }


}
