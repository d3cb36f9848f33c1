package zallarex.entities;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Installs the RDS entity maps for a transport: GFIEntityFactory converts entities only to and
 * from the messages of a transport whose maps are installed.
 */
public class GFIRDSMapInstaller {

    private static final Set<String> transports = ConcurrentHashMap.newKeySet();

    public static void installMaps(String transport) {
        transports.add(transport);
    }

    static void checkInstalled(String transport) {
        if (!transports.contains(transport)) {
            throw new IllegalStateException("No entity maps installed for transport " + transport);
        }
    }
}
