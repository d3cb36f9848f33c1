/*
 * Drives BBAdminWSProxy against a BBAdminService opened at the proxy's own target endpoint and
 * checks the reply string of each add and delete call. The service is stopped in a finally block,
 * so a failed assertion does not leave it running.
 */
package com.ralbenia.bberg.webservice.client;

import static org.junit.Assert.assertEquals;

import java.net.URL;

import org.junit.Test;

import standin.BBAdminService;

public class BBAdminWSProxyTest {

    /** Adds securities and BO securities for two applications and removes some, at bbwebservice.targetURL. */
    @Test
    public void addsAndRemovesSecurities() throws Exception {
        System.setProperty("rds.env", "UAT");
        BBAdminWSProxy proxy = new BBAdminWSProxy();
        // The service is built from proxy.getTargetEndpoint() after rds.env is set, so the proxy
        // and the service share one URL.
        BBAdminService service = new BBAdminService(new URL(proxy.getTargetEndpoint()));
        try {
            String[] ids = { "594918104", "037833100" };
            // As asserted, a reply lists the application's ids in sorted order: ids given as
            // 594918104, 037833100 come back as [037833100, 594918104].
            assertEquals("addSecurity 42/Trésorerie & Co [037833100, 594918104]",
                proxy.addSecurity("42", "Trésorerie & Co", "NY", "CUSIP", ids));
            assertEquals("addBOSecurity 42/Trésorerie & Co [459200101]",
                proxy.addBOSecurity("42", "Trésorerie & Co", null, "CUSIP", new String[] { "459200101" }));
            assertEquals("addSecurity 7/Desk [594918104]", proxy.addSecurity("7", "Desk", "NY", "CUSIP", new String[] { ids[0] }));
            // Deleting 037833100 from application 42 leaves [594918104]; application 7's add is
            // not listed here.
            assertEquals("delSecurity 42/Trésorerie & Co [594918104]",
                proxy.delSecurity("42", "Trésorerie & Co", "NY", "CUSIP", new String[] { ids[1] }));
            assertEquals("delBOSecurity 42/Trésorerie & Co []",
                proxy.delBOSecurity("42", "Trésorerie & Co", null, "CUSIP", new String[] { "459200101" }));
        } finally {
            service.stop();
        }
    }
}
