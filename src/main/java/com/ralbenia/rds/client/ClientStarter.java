package com.ralbenia.rds.client;

import com.ralbenia.rds.client.cache.RDSClientCacheManager;
import com.ralbenia.rds.client.event.EventManager;
import com.ralbenia.rds.client.event.filters.AllMessageFilter;
import com.ralbenia.rds.client.util.SpringUtils;

import java.util.Properties;

/**
 * <code>ClientStarter</code> is a test client used for testing the RDSClient.
 */
public class ClientStarter {
    /**
     * Locally used main method for testing the RDSClient.
     *
     * @param unused
     *            String[] command line args
     */
    public static void main(String[] unused) {

        RDSQueryClient client = null;
        try {
            // getInstance runs first, so a missing rds.env, rds.appid or rds.apptitle stops the
            // program before any cache or event setup.
            client = RDSQueryClient.getInstance();

            EventManager em = SpringUtils.getQueryManager().getEventManager();
            RDSClientCacheManager cm = (RDSClientCacheManager) SpringUtils.getQueryManager().getCacheManager();
            Properties props = new Properties();
            props.put("123456789", new Object());
            props.put("321", new Object());
            // The cache is filled before events start and before it is registered as a listener.
            cm.intializeCache(props);
            em.initialize();
            em.registerListener(cm, AllMessageFilter.getInstance());

            System.out.println("...enter to quit");
            // Blocks until a byte arrives on standard input, for example Enter.
            System.in.read();

        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

    }
}
