/*
 * Loads GFIConfiguration from the test resource gfi-test.xml. It checks a property looked up by
 * alias and name, and that the document self.xml resolves to the configuration's own URL. Unknown
 * aliases or names throw rather than return empty properties.
 */
package zallarex.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.URL;

import org.junit.Test;

public class GFIConfigurationTest {

    @Test
    public void givesAliasPropertiesAndDocumentURLsAndFailsForUnknownNames() throws Exception {
        // The file is found on the test classpath, and the same URL is compared against the
        // document lookup.
        URL url = getClass().getClassLoader().getResource("gfi-test.xml");
        GFIConfiguration config = GFIConfiguration.getInstance(url);
        assertEquals("TEST.EVENTS", config.getPropertiesByAlias("TEST", "EMS").getProperty("Topic"));
        // One URL is expected, equal in text to the one the configuration came from.
        URL[] documents = config.getDocumentURL_WS("TEST", "self.xml");
        assertEquals(1, documents.length);
        assertEquals(url.toString(), documents[0].toString());
        // One pair has an unknown alias and the other an unknown name, and each must throw.
        for (String[] unknown : new String[][] {{"NONE", "EMS"}, {"TEST", "NONE"}}) {
            try {
                config.getPropertiesByAlias(unknown[0], unknown[1]);
                fail(unknown[0] + "/" + unknown[1]);
            } catch (Exception expected) {
            }
        }
    }
}
