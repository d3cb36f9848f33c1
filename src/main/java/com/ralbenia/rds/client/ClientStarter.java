package com.ralbenia.rds.client;

import com.ralbenia.rds.client.cache.RDSClientMSCacheManager;
import com.ralbenia.rds.client.event.EventManager;
import com.ralbenia.rds.client.event.filters.AllMessageFilter;
import com.ralbenia.rds.client.util.SpringUtils;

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
            RDSClientMSCacheManager cm = (RDSClientMSCacheManager) SpringUtils.getQueryManager().getCacheManager();
            em.registerListener(cm, AllMessageFilter.getInstance());

            System.out.println("...enter to quit");
            // Blocks until a byte arrives on standard input, for example Enter.
            System.in.read();

        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

    }
}
