/*
 * Keeps trying on its own thread to create a message subscriber until the factory returns one,
 * then ends. Each attempt sleeps first, then calls the factory with or without the properties. Any
 * exception from the factory is logged and followed by another attempt, with no limit on the
 * number of attempts.
 */
package com.ralbenia.rds.client.util;

import com.ralbenia.refservices.cache.event.transformer.RDSEMSTransformer;

import zallarex.messaging.GFIMessageListener;
import zallarex.messaging.GFIMessengerFactory;
import zallarex.messaging.GFISubscriber;

import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * ReconnectEMSUtil <br/>
 * Thread that periodically calls createSubscriber method.
 * If the subscription is successful, the thread exits
 * The period for calling createSubscriber initially is to be delayTime,
 * Followed by to be 2*delayTime.
 */
public class ReconnectEMSUtil extends Thread {
    private static final Logger logger = Logger.getLogger(ReconnectEMSUtil.class);
    private final String alias;
    private final long delayTime;
    private final GFIMessageListener listener;
    private final Properties props;

    public ReconnectEMSUtil(String alias, long delayTime, GFIMessageListener listener, Properties props) {
        logger.info("ReconnectEMSUtil initialized with alias[" +
                alias + "], delayTime[" + delayTime + "]");

        this.alias = alias;
        this.delayTime = delayTime;
        this.listener = listener;
        this.props = props;
    }

    @Override
    public void run() {
        GFISubscriber gfiSub = null;
        int count = 0;
        do {
            count++;
            // wait before the next attempt
            try {
                // count is incremented before this check, so attempts 1 through 49 wait delayTime
                // and attempts 50 onward wait twice that. For example, a delayTime of 1000 gives a
                // 1000 ms wait on attempt 49 and a 2000 ms wait on attempt 50.
                if (count < 50) {
                    logger.info("Reconnection to EMS server will be attempted after " +
                            delayTime + " milliseconds");
                    Thread.sleep(delayTime);
                    } else {
                    logger.info("Reconnection to EMS server will be attempted after " +
                            2L* delayTime + " milliseconds");
                    Thread.sleep(2L* delayTime);
                }

            } catch (InterruptedException ex) {
            }
            logger.info("Attempt[" + count + "] to reconnect to EMS server");

            try {
                // A null props selects the factory overload without properties. In both branches a
                // new transformer is built for each attempt.
                if (props == null) {
                    gfiSub = GFIMessengerFactory.createSubscriber(alias, listener, new RDSEMSTransformer());
                } else {
                    gfiSub = GFIMessengerFactory.createSubscriber(alias, listener, props, new RDSEMSTransformer());
                }
                // A null subscriber returned without an exception is not treated as success, so
                // the loop goes on to another wait and attempt.
                if (gfiSub != null) {
                    logger.info("Successfully connected to EMS server on Attempt[" + (count) + "]");
                    break;
                }
            } catch (Exception e) {
                logger.error("Failed to connect to EMS server on Attempt[" + (count) + "]", e);
            }
        } while(true);
    }


}
